/*
 * Caches one manufacturer row's icon and name views, so ManufacturerAdapter looks them up only
 * when a row is inflated.
 */
package com.lorritor.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ManufacturerViewHolder {
	public ImageView manufacturerImage;
	public TextView manufacturerName;
	final SelectManufacturerActivity activity;
	
	public ManufacturerViewHolder(SelectManufacturerActivity activity){
		this.activity=activity;
	}
}
