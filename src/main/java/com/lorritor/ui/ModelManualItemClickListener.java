/*
 * Handles a tap in the unfiltered model list, where position indexes modelCodes directly. It saves
 * that code as the model, with the other-brand label becoming Others, and stores the position as
 * modelIndex. It also writes maker and model to the info preferences and opens the manual
 * Bluetooth screen. The same backPressed guard as for search taps admits one tap, and it is
 * cleared when the app is closing.
 */
package com.lorritor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.lorritor.R;

class ModelManualItemClickListener implements AdapterView.OnItemClickListener{
	final SelectModelActivity activity;
	
	ModelManualItemClickListener(SelectModelActivity activity){
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		synchronized (activity.backLock) {
		
		if (activity.backPressed) return;
		else activity.backPressed = true;
		}
		view.setEnabled(false);
		if(!SelectModelActivity.closingApp){
			activity.selectedModel = (String)activity.modelCodes.get(position);
			if(activity.selectedModel.equalsIgnoreCase(activity.getStringById(R.string.OTHER_PHONE_BRAND_MODEL))){
				activity.selectedModel = "Others";
			}
			activity.modelAdapter.setSelectedPosition(position);
			activity.modelAdapter.notifyDataSetChanged();
			activity.putSharedValue("modelIndex", position);
			activity.putSharedValue("m_phoneMaker", activity.selectedMaker);
			activity.prefs = activity.getSharedPreferences("info",0);
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putString("m_phoneMaker", activity.selectedMaker);
			editor.putString("m_phoneModel", activity.selectedModel);
			editor.commit();
			Intent intent=new Intent();
			intent.setClass(activity.getApplicationContext(), BluetoothManualActivity.class);
			activity.startScreen(intent, "open");
		}
		else
			{activity.backPressed = false;}
	}

}
