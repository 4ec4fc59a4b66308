/*
 * Item click listener for a list of CheckedTextView rows. It reports each click to a CommCallback
 * according to the row's checked state.
 */
package com.lorritor.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.lorritor.log.LorriTorLog;

public class MultiCheckItemListener implements AdapterView.OnItemClickListener {
    protected CommCallback handler = new CommCallback();

    /**
     * null is ignored, and the current handler is kept.
     */
    public void setHandler(CommCallback handler) {
        if (handler != null)
            this.handler = handler;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int index, long id) {
        CheckedTextView ctv = (CheckedTextView) v;

        LorriTorLog.logDebug("CMultiCheckHandle", "item:" + ctv.getText() + "clicked");
        // An unchecked row reports its index and text; a checked row reports only its index.
        if (!ctv.isChecked()) {
            handler.itemUnchecked(index, ctv.getText().toString());
        } else {
            handler.itemChecked(index);
        }
    }

}
