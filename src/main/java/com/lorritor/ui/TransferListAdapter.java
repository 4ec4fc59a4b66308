/*
 * Adapter for the transfer list, whose items are maps keyed "imageres", "string", "number",
 * "progress", "id", "button" and "enable". getView reuses a recycled row when one is given, fills
 * it from the map, and sets up the button area from the "button" state. Every bind gives the row's
 * button a new TransferButtonListener.
 */
package com.lorritor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritor.R;

import java.util.List;
import java.util.Map;

class TransferListAdapter extends BaseAdapter {
    final ReadWriteDataActivity activity;
	Context context;
    @SuppressWarnings("rawtypes")
	private List items;
    private LayoutInflater inflater;
    /**
     * itemId and buttonType are overwritten on each getView call and hold only the values of the
     * last row drawn.
     */
    private int itemId;
    private String buttonType;

    @SuppressWarnings("rawtypes")
	public TransferListAdapter(ReadWriteDataActivity parent,
			List transferItems, Context c) {
    	super();
    	activity = parent;
        itemId = -1;
        buttonType = "";
        context = c;
        items = transferItems;
        inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
	public int getCount() {
        return items.size();
    }

    @Override
	public Object getItem(int position) {
        return items.get(position);
    }

    @Override
	public long getItemId(int position) {
        // The position doubles as the row ID.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when no recycled view is offered. The lookups and setters below
        // run on every call, so a recycled row is refilled completely.
        if (v == null) {
            v = inflater.inflate(R.layout.item_rw_data, null);
        }

        ItemViewHolder item = new ItemViewHolder(activity);
		item.moduleImage = (ImageView)v.findViewById(R.id.moduleImage);
		item.modelName = (TextView)v.findViewById(R.id.modelName);
		item.dataNumber = (TextView)v.findViewById(R.id.dataNumber);
		item.progressBar = (ProgressBar)v.findViewById(R.id.progressBar_rw_data);
		item.operateButton = (Button)v.findViewById(R.id.operateButton);
		item.markDone = (ImageView)v.findViewById(R.id.mark_done);
		item.cancelingLayout = (LinearLayout)v.findViewById(R.id.cacelingLayout);

        item.moduleImage.setImageResource((Integer)((Map<?, ?>)items.get(position)).get("imageres"));
        item.modelName.setText((String)((Map<?, ?>) items.get(position)).get("string"));
        item.dataNumber.setText((String)((Map<?, ?>) items.get(position)).get("number"));
        item.progressBar.setProgress((Integer)((Map<?, ?>) items.get(position)).get("progress"));
        // Reset here because a recycled row may carry a secondary value from an earlier "retry"
        // row.
        item.progressBar.setSecondaryProgress(0);
        itemId = (Integer)((Map<?, ?>)items.get(position)).get("id");
        buttonType = (String)((Map<?, ?>) items.get(position)).get("button");
        // A fresh listener is made on each bind so that it snapshots the row's current id and
        // state.
        item.operateButton.setOnClickListener(new TransferButtonListener(activity, position));
        // Each branch sets the visibility of the button, the done mark and the canceling layout,
        // because a recycled row may hold any earlier combination.
        if(buttonType.equalsIgnoreCase("cancel")){
        	item.operateButton.setVisibility(View.VISIBLE); 
        	// The "enable" key must be present for "cancel" rows and for the default case; a
        	// missing key unboxes null and throws.
        	item.operateButton.setEnabled((Boolean)((Map<?, ?>) items.get(position)).get("enable"));
        	item.operateButton.setClickable((Boolean)((Map<?, ?>) items.get(position)).get("enable"));
        	item.operateButton.setText(R.string.UI_BTN_CANCEL);
        	item.markDone.setVisibility(View.GONE);
        	item.cancelingLayout.setVisibility(View.GONE);
        	item.operateButton.setBackgroundResource(R.drawable.button_selector_cancel);
        }else if(buttonType.equalsIgnoreCase("canceling")){
        	item.operateButton.setVisibility(View.GONE);
        	item.markDone.setVisibility(View.GONE);
        	item.cancelingLayout.setVisibility(View.VISIBLE);
        }else if(buttonType.equalsIgnoreCase("retry")){
        	item.progressBar.setProgress(0);
        	// A failed row shows the progress it reached in the secondary bar, with the primary
        	// bar at 0. For example, progress 100 becomes an empty primary bar and a full
        	// secondary bar.
        	item.progressBar.setSecondaryProgress((Integer)((Map<?, ?>) items.get(position)).get("progress"));
        	item.cancelingLayout.setVisibility(View.GONE);
        	item.operateButton.setVisibility(View.VISIBLE);
        	item.operateButton.setEnabled(true);
        	item.operateButton.setClickable(true);
        	item.operateButton.setText(R.string.UI_BTN_RETRY);	
        	item.operateButton.setBackgroundResource(R.drawable.button_selector_retry);
        	item.markDone.setVisibility(View.GONE);
		}else if(buttonType.equalsIgnoreCase("done")){
        	item.operateButton.setVisibility(View.GONE);
        	item.markDone.setVisibility(View.VISIBLE);
        	item.cancelingLayout.setVisibility(View.GONE);
        }else{
        	// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
        	// shift.
        	item.operateButton.setVisibility(View.INVISIBLE);
        	item.operateButton.setEnabled((Boolean)((Map<?, ?>) items.get(position)).get("enable"));
        	item.operateButton.setClickable((Boolean)((Map<?, ?>) items.get(position)).get("enable"));
        	item.cancelingLayout.setVisibility(View.GONE);
        	item.markDone.setVisibility(View.GONE);
        }
        
        return v;
    }

}
