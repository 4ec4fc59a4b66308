/*
 * Click listener that opens the SelectModelActivity's menu.
 */
package com.lorritor.ui;

import android.view.View;

class ListButtonClickListener implements View.OnClickListener {
final SelectModelActivity activity;
ListButtonClickListener( SelectModelActivity a) {
	activity = a;
}
	@Override
	public void onClick(View view) {
		activity.showMenu();
	}
}
