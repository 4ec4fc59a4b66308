/*
 * Caches the views of one data-type row, so DataTypeAdapter finds them once per inflated row and
 * reuses them when the row is recycled.
 */
package com.lorritor.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class DataTypeViewHolder {
	public ImageView starImage;
	public ImageView dataTypeImage;
	public TextView dataTypeName;
	public TextView isImported;
	public LorriTorSpinner spinner;
	public TextView thisPhone;
	public TextView plsAddAccount;
	
	final SelectDataTypeActivity activity;
	
	public DataTypeViewHolder(SelectDataTypeActivity activity){
		this.activity=activity;
	}
}
