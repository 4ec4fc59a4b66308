/*
 * List adapter over the scan activity's devicesAround names. getCount and getView read the
 * activity's list directly, so the activity must call notifyDataSetChanged after each change, as
 * ScanMessageHandler does. The row at activity.selectedIndex gets the chosen star and the pressed
 * background, and every other row gets the plain ones.
 */
package com.lorritor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.R;

public class DeviceListAdapter extends BaseAdapter
{
    final ScanActivity activity;
    private LayoutInflater inflater;

    public DeviceListAdapter(ScanActivity activity, Context context)
    {
        super();

        this.activity = activity;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return activity.devicesAround.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, boxed, not the device or its name.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DeviceViewHolder deviceHolder;

        // New rows are inflated once and their child views cached in a DeviceViewHolder tag, so
        // recycled rows reuse them without calling findViewById.
        if (convertView == null)
        {
            deviceHolder = new DeviceViewHolder(activity);
            convertView = inflater.inflate(R.layout.item_devices, null);
            deviceHolder.manufacturerImage = (ImageView) convertView.findViewById(R.id.manufacturerImage);
            deviceHolder.deviceName = (TextView) convertView.findViewById(R.id.devices);
            convertView.setTag(deviceHolder);
        }
        else
        {
            deviceHolder = (DeviceViewHolder) convertView.getTag();
        }

        // Both branches set the image and the background because a recycled row may carry the
        // other state. A selectedIndex of -1 matches no row, so none is highlighted.
        if (activity.selectedIndex == position)
        {
            deviceHolder.manufacturerImage.setImageResource(R.drawable.star_choose);
            convertView.setBackgroundResource(R.drawable.item_bg_click_no_arrow);
        }
        else
        {
            deviceHolder.manufacturerImage.setImageResource(R.drawable.star_unchoose);
            convertView.setBackgroundResource(R.drawable.item_bg_normal_no_arrow);
        }
        deviceHolder.deviceName.setText(activity.devicesAround.get(position));

        return convertView;
    }
}
