package com.lorritor.ui;

import android.view.View;
import android.widget.AdapterView;

//single selection listener
class CSingleSelectHandle implements AdapterView.OnItemClickListener {
	/**
	 * Stays -1 until an item is clicked, then holds the last clicked position.
	 */
	public int m_pos = -1;

	void additional_op() {
		// nothing to do, overwrite the method to add additional operation
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		m_pos = position;
		additional_op();
	}
};
