/*
 * Reacts to a choice in a data-type row's spinner. It maps the spinner position to an account and
 * stores the position in selectionPb for type 0 or selectionCal for type 1. It then copies the
 * chosen account's name and type into the DMIPhoneModule for that type, as its summary and title.
 */
package com.lorritor.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lorritor.R;
import com.lorritor.service.DMIPhone.DMIPhoneModule;

class DataTypeItemSelectedListener implements AdapterView.OnItemSelectedListener{
	final DataTypeAdapter adapter;
	final String manufacturerKey;
	final String manufacturerModelKey;
	
	DataTypeItemSelectedListener(DataTypeAdapter adapter,String manufacturerKey,String manufacturerModelKey){
		this.adapter=adapter;
		this.manufacturerKey=manufacturerKey;
		this.manufacturerModelKey=manufacturerModelKey;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The type comes from the tag that DataTypeAdapter sets on the spinner.
		int type = (Integer) parent.getTag();
		String account_name=adapter.activity.accounts.get(position).getAccountName();
		String account_type=adapter.activity.accounts.get(position).getAccountType();
		String label=adapter.activity.accounts.get(position).toString();
		// For type 1 on a listed model, the spinner's list lacks the imported-to-this-phone entry,
		// so the position is moved up by one into the full accounts list. With position 0, the
		// account at index 1 is used.
		if(type==1 && adapter.activity.accounts.size()>1 && (adapter.activity.phoneModelList
				.contains(manufacturerKey) || adapter.activity.phoneModelList
				.contains(manufacturerModelKey))){
			account_name=adapter.activity.accounts.get(position+1).getAccountName();
			account_type=adapter.activity.accounts.get(position+1).getAccountType();
			label=adapter.activity.accounts.get(position+1).toString();
		}
		if (type == 0) {

			adapter.activity.setSelectionPb(position);
		} else if (type == 1) {
			adapter.activity.setSelectionCal(position);
		}

		DMIPhoneModule phone = adapter.activity.phone.findModule(type);

		// When the chosen entry is the imported-to-this-phone one, the name and type come from the
		// module's own handler instead.
		if(phone != null && label.equalsIgnoreCase(adapter.activity.getString(R.string.UI_IMPORTED_TO_THISPHONE))){

			account_name = phone.createHandler(adapter.activity, type).getAccountName();
			account_type = phone.createHandler(adapter.activity, type).getAccountType();
		}

		// The module is updated only when both strings are non-empty, so a blank choice leaves its
		// previous summary and title in place.
		if ((phone != null) && (account_name.length() > 0)
				&& (account_type.length() > 0)) {
			phone.summary = account_name;
			phone.title = account_type;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

}
