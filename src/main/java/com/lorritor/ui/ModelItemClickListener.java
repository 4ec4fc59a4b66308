/*
 * Handles a tap in the model list once ModelSearchWatcher has installed it, whether or not a
 * search is active. It saves the chosen maker and model, finds the model's index in the full code
 * list, and opens the manual Bluetooth screen. backPressed under backLock lets only the first tap
 * through, unless the app turns out to be closing.
 */
package com.lorritor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorritor.R;

import java.util.ArrayList;

class ModelItemClickListener implements AdapterView.OnItemClickListener {
	final ModelSearchWatcher owner;
	/**
	 * The activity's modelCodes, searched by name to set modelIndex.
	 */
	final ArrayList models;
	ModelItemClickListener(final ModelSearchWatcher owner, ArrayList arr) {
		this.owner = owner;
		models = arr;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		   synchronized(owner.activity.backLock) 
           {
            if(owner.activity.backPressed)
		       {
		          return;
		       }
               owner.activity.backPressed = true;
           }
		   
		   view.setEnabled(false);
		   owner.activity.autoCompleteText.getText().length();
		   owner.activity.modelAdapter.setSelectedPosition(position);
		   owner.activity.modelAdapter.notifyDataSetChanged();
		   
		   owner.activity.putSharedValue("m_phoneMaker",owner.activity.selectedMaker);
		   owner.activity.prefs = owner.activity.getSharedPreferences("info", 0);
		   SharedPreferences.Editor editor = owner.activity.prefs.edit();
		   editor.putString("m_phoneMaker", owner.activity.selectedMaker);
		    
		// While the app is closing, nothing is saved or opened, and backPressed is cleared so
		// later taps pass the guard again.
		if (!SelectModelActivity.closingApp)
		{
			   // The name is read from the row, because in a filtered list the position does not
			   // index modelCodes.
			   TextView tv = (TextView) view.findViewById(R.id.tv_oldphone);
			   owner.activity.selectedModel = tv.getText().toString();
		   if(owner.activity.selectedModel.equalsIgnoreCase(owner.activity.getStringById(R.string.OTHER_PHONE_BRAND_MODEL)))
   	    	 {
   	    		owner.activity.selectedModel = "Others";
   	    	 }
		   // A displayed name that has a code in modelCodeByName is replaced by that code before
		   // saving.
		   if(owner.activity.modelCodeByName.containsKey(owner.activity.selectedModel))
		   {
			   owner.activity.selectedModel = (String) owner.activity.modelCodeByName.get(owner.activity.selectedModel);
		   }
		   
		   editor.putString("m_phoneModel", owner.activity.selectedModel);
		   editor.commit();
		   // The first case-insensitive match gives modelIndex, and with no match it is left
		   // unchanged.
		   for ( int i = 0 ; i < models.size() ; i++)
		   {
			   if(((String) models.get(i)).equalsIgnoreCase(owner.activity.selectedModel))
			   {
				   owner.activity.putSharedValue("modelIndex",i);
				   break;
			   }
		   }
		   Intent intent = new Intent();
		   intent.setClass(owner.activity.getApplicationContext(), com.lorritor.ui.BluetoothManualActivity.class);
		   owner.activity.startScreen(intent,"open");
		}
		else 
		{
			owner.activity.backPressed = false;
		} 
	}
}
