package com.lorritor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorritor.R;

/**
 * Handles a maker tap in the sliding menu. It saves the maker and either opens the manual screen
 * or reloads the models.
 */
class MakerItemClickListener implements AdapterView.OnItemClickListener{
	
	final SelectModelActivity activity;
	
	MakerItemClickListener(SelectModelActivity activity){
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// backPressed doubles as a click guard. It is released after posting the reload message,
		// but not on the manual-screen path.
		synchronized (activity.backLock) {
			
			if (activity.backPressed) return;
			else activity.backPressed = true;
		}
		
		view.setEnabled(false);
		activity.slidingMenuAdapter.setSelectedPosition(position);
		activity.slidingMenuAdapter.notifyDataSetChanged();

		// The position indexes makerNames. It is stored as manufacturerIndex, and modelIndex is
		// reset to -1.
		activity.displayName = (String)activity.makerNames.get(position);
		activity.selectedMaker = activity.displayName;

		activity.putSharedValue("manufacturerIndex", position);
		activity.putSharedValue("modelIndex", -1);
		activity.putSharedValue("m_phoneMaker", activity.selectedMaker);
		activity.prefs = activity.getSharedPreferences("info",0);
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putString("m_phoneMaker", activity.displayName);
		editor.putString("m_phoneModel", "");
		editor.commit();
		
		if (activity.displayName.equalsIgnoreCase(activity.getStringById(R.string.OTHER_PHONE_BRAND_MODEL))) {
			Intent intent = new Intent();
			intent.setClass(activity.getApplicationContext(), BluetoothManualActivity.class);
			activity.startScreen(intent, "open");
		} else {
			// what carries the position, but ModelHandler ignores the message contents and reloads
			// using displayName.
			Message msg = new Message();
			msg.what = position;
			activity.dialogCallbackImpl.sendMessage(msg);
			activity.backPressed = false;
		}
	}

}
