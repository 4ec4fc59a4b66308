/*
 * Holds a list row's label TextView so adapters can reuse it without another findViewById.
 */
package com.lorritor.ui;

import android.widget.TextView;

public final class LabelViewHolder {
	final SelectModelActivity activity;
    public TextView label;
    public LabelViewHolder(SelectModelActivity a) {
    	activity = a;
    }
}
