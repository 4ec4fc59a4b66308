/*
 * Holds the star image and the name text of one inflated device row, so DeviceListAdapter can
 * reuse them from the view's tag.
 */
package com.lorritor.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class DeviceViewHolder
{
    final ScanActivity activity;

    public ImageView manufacturerImage;
    public TextView deviceName;

    public DeviceViewHolder(ScanActivity activity)
    {
        super();
        this.activity = activity;
    }
}
