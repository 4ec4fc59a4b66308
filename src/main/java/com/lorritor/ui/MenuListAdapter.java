/*
 * List adapter over the activity's makerNames. Each row is an item_slidingmenu view whose label
 * shows the name at its position, and the row at selectedPosition gets the clicked background.
 */
package com.lorritor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritor.R;

public class MenuListAdapter extends BaseAdapter {
    /**
     * -1 marks no selected row. Setting it does not refresh the list, so a change shows only once
     * rows are rebuilt.
     */
    private int selectedPosition = -1;
    final SelectModelActivity activity;
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
    
    private LayoutInflater inflater;
    public MenuListAdapter(SelectModelActivity a, Context ctx) {
    	activity = a;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return activity.makerNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by position; getItem and getItemId both return it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LabelViewHolder holder;
        // A recycled row keeps its holder in the view tag, so only new rows are inflated.
        if (convertView == null) {
            holder = new LabelViewHolder(activity);
            convertView = inflater.inflate(R.layout.item_slidingmenu, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_oldphone);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }

        holder.label.setText((CharSequence) activity.makerNames.get(position));
        // Both branches set a background because a recycled row may still carry the previous one.
        if (position == selectedPosition) {
        	convertView.setBackgroundResource(R.drawable.item_bg_click);
        } else {
        	convertView.setBackgroundResource(R.drawable.item_bg);
        }
        return convertView;
    }

}
