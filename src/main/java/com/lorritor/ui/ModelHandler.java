package com.lorritor.ui;

import android.os.Message;

/**
 * Any message, whatever its contents, reloads the models for displayName. It then shows a new
 * adapter, closes the sliding maker menu, and clears the search box.
 */
class ModelHandler extends UIHandler {
	
	final SelectModelActivity activity;
	
	ModelHandler(SelectModelActivity activity){
		this.activity=activity;
	}

    @Override
    public void handleMessage(Message msg)
    {
        ModelListAdapter modelAdapter;
        modelAdapter = new ModelListAdapter(activity, activity.getApplicationContext());
        activity.loadModels(activity.displayName);
        modelAdapter.notifyDataSetChanged();
        activity.modelList.setAdapter(modelAdapter);
        activity.toggle();
        // Skipped when the box is already empty, so no needless text-change event fires.
        if(!activity.autoCompleteText.getText().toString().equalsIgnoreCase("")){
			activity.autoCompleteText.setText("");
		}
    }
}
