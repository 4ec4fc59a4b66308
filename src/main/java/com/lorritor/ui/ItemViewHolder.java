/*
 * Holds the views of one row in the transfer list. TransferListAdapter builds a new holder on
 * every getView call and fills each field by view ID.
 */
package com.lorritor.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ItemViewHolder {
	public ImageView moduleImage;
	public TextView modelName;
	public TextView dataNumber;
	public ProgressBar progressBar;
	public Button operateButton;
	public ImageView markDone;
	public LinearLayout cancelingLayout;
	final ReadWriteDataActivity activity;
	
	public ItemViewHolder(ReadWriteDataActivity activity){
		this.activity = activity;
	}
}
