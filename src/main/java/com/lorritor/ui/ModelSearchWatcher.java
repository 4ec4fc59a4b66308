/*
 * Filters models as the search text changes, rebuilding the model list's adapter and click
 * listener on every change.
 */
package com.lorritor.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.lorritor.R;

import java.util.ArrayList;

class ModelSearchWatcher implements TextWatcher{
	final SelectModelActivity activity;
	
	ModelSearchWatcher(SelectModelActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		activity.pendingMakers.clear();
		activity.pendingModels.clear();
		ArrayList tmpPhoneMaker = activity.modelNames;
		ArrayList model = activity.modelCodes;
		// Empty input restores the full list through a new ModelListAdapter.
		int input_length = activity.autoCompleteText.getText().length();
		if (input_length == 0) {
			activity.modelAdapter = new ModelListAdapter(activity, activity);
			activity.modelList.setAdapter(activity.modelAdapter);
		} else {
			// Names shorter than the input are skipped, and the rest match by case-insensitive
			// substring. Each matching name and its code go into pendingMakers and pendingModels
			// at the same index, so the two lists stay parallel.
			for (int i = 0; i < tmpPhoneMaker.size(); i++) {
				if (input_length > ((String) (tmpPhoneMaker.get(i)))
						.length())
					continue;
				if ((((String) (tmpPhoneMaker.get(i)))
						.toString().toLowerCase())
						.contains(activity.autoCompleteText.getText()
								.toString().toLowerCase())) {
					activity.pendingMakers.add(tmpPhoneMaker.get(i));
					activity.pendingModels.add(model.get(i));
				}
			}
			// A plain ArrayAdapter shows the matches in the model row layout, filling only its
			// tv_oldphone text view.
			activity.modelList.setAdapter(new ArrayAdapter(
					activity, R.layout.item_model, R.id.tv_oldphone, activity.pendingMakers));
		}
		// Set in both branches, so taps on the full list also go through ModelItemClickListener.
		activity.modelList.setOnItemClickListener(new ModelItemClickListener(this, model));
	}

}
