/*
 * Lists manufacturer names, each with an icon looked up by name in the activity's makerIconIdMap,
 * and highlights at most one row. Click listeners call setSelectedPosition and then
 * notifyDataSetChanged, and getView repaints every row's background from that position. The same
 * class serves both the full list and search results, depending on which list is passed in.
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

import java.util.ArrayList;

public class ManufacturerAdapter extends BaseAdapter {
	final SelectManufacturerActivity activity;
    private LayoutInflater inflater;

    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int selectedPosition = -1;// selected position
    /**
     * Must hold Strings, because getView casts each one to CharSequence and uses it as the icon
     * map key.
     */
    ArrayList items;
    Context context;
    
    
    public ManufacturerAdapter(SelectManufacturerActivity activity,Context context, int textViewResourceId,
            ArrayList objects) {
    	this.activity=activity;
    	this.context=context;
        inflater = LayoutInflater.from(context);
        items = objects;
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the name.
        return position ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ManufacturerViewHolder viewHolder=null;
        if(convertView==null){
        	viewHolder=new ManufacturerViewHolder(activity);
            convertView = inflater.inflate(R.layout.item_manufacturer, null);
            viewHolder.manufacturerImage = (ImageView) convertView.findViewById(R.id.manufacturerImage);
            viewHolder.manufacturerName = (TextView) convertView.findViewById(R.id.tv_oldphone);
            convertView.setTag(viewHolder);
        }else{
        	viewHolder=(ManufacturerViewHolder)convertView.getTag();
        }
        // Each name needs an entry in makerIconIdMap, because the Integer is unboxed for
        // setImageResource.
        viewHolder.manufacturerImage.setImageResource(activity.makerIconIdMap.get(items.get(position)));
        viewHolder.manufacturerName.setText((CharSequence) items.get(position));
        // Both branches set the background because a recycled row may still carry the highlighted
        // one.
        if(position == selectedPosition){
        	convertView.setBackgroundResource(R.drawable.item_bg_click);
        }
        else{
        	convertView.setBackgroundResource(R.drawable.item_bg);
        }

        return convertView;
    }

}
