/*
 * An EditText that shows a clear icon at its right edge while it holds text and clears the text
 * when a touch ends on that icon. All three constructors funnel into the three-argument one, which
 * builds the handler and then calls setupViews; setupViews takes the left and right icons from the
 * layout or from default resources. Text edits and focus changes both decide whether the right
 * icon is shown. Pressing back before the input method sees it drops focus, and onFocusChange then
 * hides the icon.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorritor.R;

public class FDSearchWidget extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;
    private Drawable searchIcon = null;
    private Handler handler;

    public FDSearchWidget(Context context) {
        this(context, null);
    }

    public FDSearchWidget(Context context, AttributeSet attrs) {
        this(context, attrs,
                android.R.attr.editTextStyle);
    }

    public FDSearchWidget(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new SearchWidgetHandler(this);
        setupViews();
    }

    private void setupViews() {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 0 is
        // the left icon set in the layout. Bounds must be set by hand because setCompoundDrawables
        // does not size the drawable the way the WithIntrinsicBounds variant does.
        this.searchIcon = getCompoundDrawables()[0];
        if (this.searchIcon == null) {
            this.searchIcon = getResources().getDrawable(
                    R.drawable.bb_search);
        }
        this.searchIcon.setBounds(0, 0,
                this.searchIcon.getIntrinsicWidth(),
                this.searchIcon.getIntrinsicHeight());

        // Index 2 is the right slot. This instance is kept even while hidden so
        // setClearIconVisible can put it back.
        this.clearIcon = getCompoundDrawables()[2];
        if (this.clearIcon == null) {
            this.clearIcon = getResources().getDrawable(
                    R.drawable.bb_clear_search);
        }
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(),
                this.clearIcon.getIntrinsicHeight());

        // The clear icon starts hidden because the field starts empty.
        setSearchIconVisible(true);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    protected void setSearchIconVisible(boolean visible) {
    }

    /**
     * Only the right slot changes; the other three are read back from the view. A null here
     * removes the icon, which also makes the index 2 check in onTouchEvent fail, so taps on that
     * edge stop clearing.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable drawable = (visible ? this.clearIcon : null);
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], drawable,
                getCompoundDrawables()[3]);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence text,
            int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // With focus the icon follows the text: "abc" shows it and "" hides it.
            setSearchIconVisible(getText().length() <= 0);
            setClearIconVisible(getText().length() > 0);
        } else {
            // Losing focus always hides the clear icon, whatever text remains.
            setSearchIconVisible(true);
            setClearIconVisible(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Key code 4 is the back key and action 0 is key down. Clearing focus here, before the
        // input method handles the key, runs onFocusChange, which hides the clear icon.
        if ((keyCode == 4) && (event.getAction() == 0)) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onTextChanged(CharSequence text, int start,
            int before, int count) {
        // This runs on every edit, including setText(""), so the clear icon is shown exactly while
        // the text is non-empty.
        setSearchIconVisible(text.length() <= 0);
        setClearIconVisible(text.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 1 is touch up. The check only applies while the clear icon is shown.
        if ((getCompoundDrawables()[2] != null)
                && (event.getAction() == 1)) {
            // clear the text when the touch ends on the clear icon
            boolean hitClearIcon = (event.getX() > getWidth()
                    - getPaddingRight() - this.clearIcon.getIntrinsicWidth())
                    && (event.getX() < getWidth() - getPaddingRight());
            // The hit area is open on both ends. Example: width 400, right padding 10 and icon
            // width 40 give x strictly between 350 and 390. setText("") then triggers
            // onTextChanged, which hides the icon.
            if (hitClearIcon) {
                setText("");
            }
        }
        // The event still goes to EditText, so normal cursor and focus handling also run for the
        // same touch.
        return super.onTouchEvent(event);
    }

}
