package com.lorritor.ui;

import android.os.Handler;

/**
 * The search box's handler, on the looper of the box's screen.
 */
class SearchWidgetHandler extends Handler {

    SearchWidgetHandler(FDSearchWidget widget) {
        super(widget.getContext().getMainLooper());
    }
}
