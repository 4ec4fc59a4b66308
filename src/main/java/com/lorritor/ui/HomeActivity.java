/*
 * The start screen. On first run it stores the screen width and height in the "resolution"
 * preferences, and it draws two logo lines with bold-italic, colour and size spans. Only the
 * wizard button is visible. A click on either button is guarded by a flag under lockObject, so at
 * most one activity starts until onResume resets the flag. The wizard opens
 * SelectManufacturerActivity and the start button opens ScanActivity, each after sending an
 * analytics event. The first back press shows an exit hint, and later presses run the finish task.
 */
package com.lorritor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.component.SmoothButton;
import com.lorritor.log.LorriTorLog;

/**
 * It provides an initial UI for users. Users can choose to setup data
 * transfer, learn about the process of using data transfer. The logo text is
 * sized for the density of the device.
 */
public class HomeActivity extends ViewController implements View.OnClickListener {
    private ButtonClickListener finishTask = null;
    private SmoothButton wizardButton = null;
    private SmoothButton startButton = null;
    private TextView logo1 = null;
    private TextView logo2 = null;

    /**
     * True from the first accepted click until the next onResume.
     */
    private boolean clicked = false;

    public HomeActivity() {
        super();
        this.logTag = "[HomeActivity]";
    }

    SharedPreferences prefs;

    /**
     * Scales by scaledDensity, which includes the user font scale, then rounds by adding 0.5 and
     * truncating. Example: 10 at 1.35 gives 13.5 + 0.5 = 14.0, so 14; at 1.33 it gives 13.8, so
     * 13.
     */
    int dpToPx2(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dp * scale + 0.5f);
    }

    // ------------------------------------------------------------------------
    @Override
    Boolean prepareData(Object[] array) {
        Boolean result = null;
        prefs = getSharedPreferences("resolution", MODE_PRIVATE);
        // A default of 0 means nothing is stored yet. After the first store, the values are never
        // rewritten by this class.
        int screenWidth = prefs.getInt("screenWidth", 0);
        if (screenWidth == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            editor.putInt("screenWidth", dm.widthPixels);
            editor.putInt("screenHeight", dm.heightPixels);
            // commit writes synchronously, so the values are on disk before setup continues.
            editor.commit();
        }
        result = true;
        return result;
    }// prepareData

    @Override
    void setLayout() {
        setContentView(R.layout.layout_guide);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LorriTorLog.logInfo(logTag, "DisplayMetrics is " + dm.toString());
    }// setLayout

    @Override
    Boolean populateViews() {
        // If either button is missing from the layout, neither gets a listener.
        if (wizardButton != null && startButton != null) {
            wizardButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
            // The start button is hidden, although onClick still handles its id.
            startButton.setVisibility(View.GONE);
        }
        return true;
    }// populateViews

    @Override
    Boolean findWidgets() {
        wizardButton = (SmoothButton) findViewById(R.id.btn_guide_wizard);
        startButton = (SmoothButton) findViewById(R.id.btn_guide_start);
        // Run by handleBack on the second and later back presses.
        finishTask = new ButtonClickListener(this,
                "com.lorritor.ui.ViewAppFinish");
        logo1 = (TextView) findViewById(R.id.logo1);
        logo2 = (TextView) findViewById(R.id.logo2);

        SpannableString logoSpan1 = new SpannableString("powered by");
        StyleSpan b1 = new StyleSpan(Typeface.BOLD_ITALIC);// 设置粗斜体
        // Each channel is parsed from hex, so "76" gives 118, a mid grey.
        ForegroundColorSpan color1 = new ForegroundColorSpan(Color.rgb(
                Integer.valueOf("76", 16), Integer.valueOf("76", 16),
                Integer.valueOf("76", 16)));// 设置颜色
        Resources res1 = this.getResources();
        // The value returned by getDimension is multiplied by scaledDensity in dpToPx2, and the
        // result is used as an absolute pixel size.
        float rawDimension1 = res1.getDimension(R.dimen.guide_logo_size);
        int pxDimension1 = 0;
        pxDimension1 = dpToPx2(this, rawDimension1);
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(pxDimension1);// 设置大小

        // End index 10 equals the length of the 10-character text, so each span covers the whole
        // line.
        logoSpan1.setSpan(b1, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        logoSpan1.setSpan(color1, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        logoSpan1.setSpan(size1, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        logo1.setText(logoSpan1);

        SpannableString logoSpan2 = new SpannableString("BrightPeak");
        StyleSpan b2 = new StyleSpan(Typeface.BOLD_ITALIC);// 设置粗斜体
        ForegroundColorSpan color21 = new ForegroundColorSpan(Color.rgb(
                Integer.valueOf("00", 16), Integer.valueOf("66", 16),
                Integer.valueOf("cc", 16)));// 设置颜色
        ForegroundColorSpan color22 = new ForegroundColorSpan(Color.rgb(
                Integer.valueOf("04", 16), Integer.valueOf("04", 16),
                Integer.valueOf("04", 16)));// 设置颜色
        Resources res2 = this.getResources();
        float rawDimension2 = res2.getDimension(R.dimen.guide_logo_size);
        int pxDimension2 = 0;
        pxDimension2 = dpToPx2(this, rawDimension2);
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(pxDimension2);// 设置大小

        logoSpan2.setSpan(b2, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Splits the 10-character text into two colours: indices 0 to 6 get the first colour and 6
        // to 10 the second.
        logoSpan2.setSpan(color21, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        logoSpan2.setSpan(color22, 6, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        logoSpan2.setSpan(size2, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        logo2.setText(logoSpan2);

        return true;
    }// findWidgets

    @Override
    void handleBack() {
        super.handleBack();
        // initialized is never cleared in this class, so once the hint has shown, every later back
        // press runs finishTask.
        if (!initialized) {
            Toast.makeText(this, R.string.UI_TIPS_EXIT, Toast.LENGTH_LONG)
                    .show();
            initialized = true;
        } else if (finishTask != null) {
            finishTask.onClick(null);
        }
    }// handleBack

    @Override
    protected void onResume() {
        super.onResume();
        // Clicks are accepted again only after the screen is shown anew.
        synchronized (lockObject) {
            clicked = false;
        }
    }// onResume

    @Override
    public void onClick(View view) {
        Intent intent = null;
        boolean result = false;

        LorriTorLog.logDebug(logTag, "OnClick");
        // Only the first click on either button starts an activity. clicked is reset in onResume,
        // so later clicks return at once until this screen is shown again.
        synchronized (lockObject) {
            if (clicked) {
                return;
            }
            clicked = true;
        }

        intent = new Intent();
        // A new tracker is built on each accepted click.
        AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
        if (view.getId() == R.id.btn_guide_wizard) {
            // start select manufacturer activity here
            intent.setClassName(this,
                    "com.lorritor.ui.SelectManufacturerActivity");
            tracker.getTracker()
                    .send(com.google.analytics.tracking.android.MapBuilder
                            .createEvent("Data Transfer", "Enter Data Transfer",
                                    "guide wizard", null).build());
            result = true;
        } else if (view.getId() == R.id.btn_guide_start) {
            intent.setClassName(this, "com.lorritor.ui.ScanActivity");
            tracker.getTracker()
                    .send(com.google.analytics.tracking.android.MapBuilder
                            .createEvent("Data Transfer", "Enter Data Transfer", "Scan",
                                    null).build());
            result = true;
        }
        // For any other view id no activity starts, yet clicked stays true until the next
        // onResume.
        if (result) {
            startWithTransition(intent, "open");
        }
    }// onClick

}
