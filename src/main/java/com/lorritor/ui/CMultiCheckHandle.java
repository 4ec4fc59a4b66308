/*
 * Tracks multi-choice list selections by adding or removing (position, text) pairs in a ListData
 * as items are clicked.
 */
package com.lorritor.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.lorritor.config.Logger;

public class CMultiCheckHandle implements AdapterView.OnItemClickListener {

	protected ListData m_selectedItems = new ListData();
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckedTextView t = (CheckedTextView)view;
		Logger.pld("CMultiCheckHandle", "item:"+t.getText()+"clicked");
		// An unchecked item is added; a checked one has every entry with its position removed.
		if(!t.isChecked()){
			m_selectedItems.add(position, t.getText().toString());			
		}else{
			m_selectedItems.removeByIndex(position);
		}		
	}
	/**
	 * A null argument is ignored, so the selection list is never replaced by null.
	 */
	public void set_ListData(ListData lstdata) { if ( null != lstdata ) m_selectedItems = lstdata; }

}
