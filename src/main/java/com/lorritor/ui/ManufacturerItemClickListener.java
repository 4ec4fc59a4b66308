/*
 * Handles a tap in the full manufacturer list. It marks the row and saves the chosen maker both
 * through the activity's putValue and in the info preferences. It then opens the manual Bluetooth
 * screen for the other-brand entry, or the model picker for any other maker. The handlingEvent
 * flag under lockObject lets only the first tap through, and this listener never clears it.
 */
package com.lorritor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.lorritor.R;

class ManufacturerItemClickListener implements AdapterView.OnItemClickListener{
	final SelectManufacturerActivity activity;
	
	ManufacturerItemClickListener(SelectManufacturerActivity activity){
		this.activity=activity;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		synchronized (activity.lockObject) {
			
			if (activity.handlingEvent) return;
			else activity.handlingEvent = true;
		}
		
		// Disabling the tapped row keeps it from taking further clicks.
		view.setEnabled(false);
		activity.manufacturerAdapter.setSelectedPosition(position);
		activity.manufacturerAdapter.notifyDataSetChanged();
		Intent intent = new Intent();
		
		String maker = (String)activity.makerNames.get(position);
		activity.putValue("m_phoneMaker", maker);
		activity.putValue("manufacturerIndex",position);
		// modelIndex -1 means no model is chosen yet for the new maker.
		activity.putValue("modelIndex", -1);
		activity.getApplicationContext();
		
		// The other-brand label is stored as brand Others, and the saved model is cleared so an
		// earlier model does not carry over.
		String brand = maker.equalsIgnoreCase(activity.getText2(R.string.OTHER_PHONE_BRAND_MODEL)) ? "Others" : maker;
		
		activity.preferences = activity.getSharedPreferences("info",0);
		SharedPreferences.Editor editor = activity.preferences.edit();
		editor.putString("m_phoneMaker", maker);
		editor.putString("brand", brand);
		editor.putString("m_phoneModel", "");
		editor.commit();
		
		if (maker.equalsIgnoreCase(activity.getText2(R.string.OTHER_PHONE_BRAND_MODEL))) {
			try {
				intent.setClass(activity.getApplicationContext(),
						BluetoothManualActivity.class);
				activity.startWithTransition(intent,
						"open");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			intent.setClass(activity.getApplicationContext(),
					SelectModelActivity.class);
			activity.startWithTransition(intent,
					"open");
		}
	
	}

}
