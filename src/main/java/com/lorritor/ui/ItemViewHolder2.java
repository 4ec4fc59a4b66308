package com.lorritor.ui;

import android.widget.TextView;

/**
 * Caches a row's label so recycled rows skip findViewById.
 */
public final class ItemViewHolder2 {
	final SelectModelActivity activity;
    public TextView label;
    public ItemViewHolder2(SelectModelActivity a) {
    	activity = a;
    }
}
