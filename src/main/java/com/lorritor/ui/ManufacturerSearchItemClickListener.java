/*
 * Handles a tap in the filtered manufacturer list shown while searching. It follows the same steps
 * as the full-list handler and shares its handlingEvent guard. Here, though, the tapped position
 * indexes the activity's pendingList, so the maker's index in the full list is found by name.
 */
package com.lorritor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.lorritor.R;

import java.util.ArrayList;

class ManufacturerSearchItemClickListener implements AdapterView.OnItemClickListener{
	final ManufacturerSearchWatcher outerWatcher;
	/**
	 * The full display-name list, used only to find manufacturerIndex.
	 */
	final ArrayList list;
	
	ManufacturerSearchItemClickListener(ManufacturerSearchWatcher outerWatcher,ArrayList list){
		this.outerWatcher=outerWatcher;
		this.list=list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		synchronized (outerWatcher.activity.lockObject) {
			
			if (outerWatcher.activity.handlingEvent) return;
			else outerWatcher.activity.handlingEvent = true;
		}
		
		view.setEnabled(false);
		outerWatcher.activity.manufacturerAdapter.setSelectedPosition(position);
		outerWatcher.activity.manufacturerAdapter.notifyDataSetChanged();
		Intent intent = new Intent();
		// position refers to pendingList, which the search watcher fills with matching names.
		String maker = (String)outerWatcher.activity.pendingList.get(position);
		outerWatcher.activity.putValue("m_phoneMaker", maker);
		outerWatcher.activity.putValue("modelIndex", -1);
		
		// Case-insensitive search of the full list: if the filter shows only C out of A, B, C,
		// tapping position 0 stores manufacturerIndex 2. With no match, the index is left as it
		// was.
		for (int i = 0; i < list.size(); i++) {
			if (((String)list.get(i)).equalsIgnoreCase(maker)) {
				outerWatcher.activity.putValue("manufacturerIndex",i);
			    break;
			}
		}
		// The other-brand label becomes brand Others, and the saved model is cleared.
		String brand = maker.equalsIgnoreCase(outerWatcher.activity
				.getText2(R.string.OTHER_PHONE_BRAND_MODEL)) ? "Others" : maker;
		
		outerWatcher.activity.preferences = outerWatcher.activity.getSharedPreferences("info",0);
		SharedPreferences.Editor editor = outerWatcher.activity.preferences.edit();
		editor.putString("m_phoneMaker", maker);
		editor.putString("brand", brand);
		editor.putString("m_phoneModel", "");
		editor.commit();
		if (maker.equalsIgnoreCase(outerWatcher.activity.getText2(R.string.OTHER_PHONE_BRAND_MODEL))) {
			try {
				intent.setClass(outerWatcher.activity.getApplicationContext(),
						BluetoothManualActivity.class);
				outerWatcher.activity.startWithTransition(intent,
						"open");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			intent.setClass(outerWatcher.activity.getApplicationContext(),
					SelectModelActivity.class);
			outerWatcher.activity.startWithTransition(intent,
					"open");
		}
	}

}
