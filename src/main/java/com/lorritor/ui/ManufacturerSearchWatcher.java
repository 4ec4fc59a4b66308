/*
 * Filters the manufacturer list as the search text changes and swaps in a new ManufacturerAdapter
 * each time. Matches are collected into the activity's pendingList, which
 * ManufacturerSearchItemClickListener later indexes by tapped position.
 */
package com.lorritor.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorritor.R;

import java.util.ArrayList;

class ManufacturerSearchWatcher implements TextWatcher{
	final SelectManufacturerActivity activity;
	
	ManufacturerSearchWatcher(SelectManufacturerActivity activity){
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
		activity.pendingList.clear();
		ArrayList makers = activity.makerDisplayNames;
		// Reads the search field itself rather than the s argument.
		int input_length = activity.searchInput.getText().length();
		for (int i = 0; i < makers.size(); i++) {
			// A name shorter than the input cannot contain it, so it is skipped, and otherwise a
			// case-insensitive substring test decides. Input ab matches Abc and Xab but skips A.
			if (input_length > ((String) (makers.get(i))).length())
				continue;
			if (((String) (makers.get(i))).toString().toLowerCase()
					.contains(activity.searchInput.getText().toString().toLowerCase())) {
				activity.pendingList.add(makers.get(i));
				// The icon id is the drawable named like the maker, lowercased with spaces
				// removed. getIdentifier gives 0 when no such drawable exists.
				int resId=activity.getResources().getIdentifier(((String)makers.get(i)).toLowerCase().replace(" ", ""), "drawable", activity.getPackageName());
				activity.makerIconIds.add(resId);
			}
		}
		// Empty input shows every name and leaves the list's click listener as it was. Otherwise
		// the search listener is installed, with the full list for index lookup.
		if (input_length == 0) {

			activity.manufacturerAdapter = new ManufacturerAdapter(
					activity, activity, R.layout.item_manufacturer, activity.makerDisplayNames);
			activity.manufacturerList.setAdapter(activity.manufacturerAdapter);
		} else {
			activity.manufacturerAdapter = new ManufacturerAdapter(
					activity, activity, R.layout.item_manufacturer, activity.pendingList);
			activity.manufacturerList.setAdapter(activity.manufacturerAdapter);
			activity.manufacturerList.setOnItemClickListener(new ManufacturerSearchItemClickListener(this, makers));
		}	
	}

}
