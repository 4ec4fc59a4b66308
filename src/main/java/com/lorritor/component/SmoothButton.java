/*
 * Builds a compound button inside this LinearLayout: the two-argument constructor inflates the
 * smoothbutton layout into itself, reads resource ids from the view's XML attributes, then applies
 * them to a primary label, a secondary label and an arrow image. These steps must run in that
 * order, because applyAttributes needs both the child views found by initViews and the ids filled
 * in by readAttributes. A button made with the one-argument constructor gets no children and no
 * attributes.
 */
package com.lorritor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.StyleableIds;

public class SmoothButton extends LinearLayout{
    private Context context = null;

    private LinearLayout layout = null;
    private TextView primaryText = null;
    private TextView secondaryText = null;
    private ImageView arrow = null;

    /**
     * Resource ids read from XML; 0 means the attribute was absent or reading it failed.
     */
    private int primaryTextRes = 0;
    private int primaryStyle = 0;
    private int secondaryTextRes = 0;
    private int secondaryStyle = 0;
    private int arrowRes = 0;
    private int backgroundRes = 0;

    public SmoothButton(Context context) {
        super(context);
        this.context = context;
    }

    public SmoothButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In a layout editor preview nothing is inflated, so the child view fields stay null.
        if (!isInEditMode()) {
            initViews();
            readAttributes(attrs);
            applyAttributes();
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root passed in, so layout is this button
        // itself and the lookups below search its newly added children.
        layout = (LinearLayout) inflater.inflate(R.layout.smoothbutton,
                this, true);

        if (layout != null) {
            primaryText = (TextView) layout.findViewById(R.id.btn_text_primary);
            secondaryText = (TextView) layout.findViewById(R.id.btn_text_secondary);
            arrow = (ImageView) layout.findViewById(R.id.btn_arrow);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    StyleableIds.SmoothButton);
            // Indices 1 and 4 of the styleable array are not read, and any attribute that is not
            // set yields the default 0.
            primaryTextRes = typedArray.getResourceId(0, 0);
            primaryStyle = typedArray.getResourceId(2, 0);
            secondaryTextRes = typedArray.getResourceId(3, 0);
            secondaryStyle = typedArray.getResourceId(5, 0);
            arrowRes = typedArray.getResourceId(6, 0);
            backgroundRes = typedArray.getResourceId(7, 0);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyAttributes() {
        if ((primaryText != null) && (secondaryText != null) && (arrow != null)) {
            primaryText.setTextAppearance(context, primaryStyle);
            if (primaryTextRes != 0) {
                primaryText.setText(primaryTextRes);
            }
            secondaryText.setTextAppearance(context, secondaryStyle);
            if (secondaryTextRes != 0) {
                secondaryText.setText(secondaryTextRes);
            }
            // The secondary label is hidden whatever text it was given.
            secondaryText.setVisibility(View.GONE);
            arrow.setImageResource(arrowRes);
            if (layout != null) {
                // A backgroundRes of 0 removes the background rather than keeping the default.
                layout.setBackgroundResource(backgroundRes);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
