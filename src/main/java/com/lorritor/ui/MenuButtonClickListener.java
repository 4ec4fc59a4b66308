/*
 * Click listener that calls the SelectModelActivity's toggle method.
 */
package com.lorritor.ui;

import android.view.View;

class MenuButtonClickListener implements View.OnClickListener {
	final SelectModelActivity activity;
	MenuButtonClickListener( SelectModelActivity a)
	{
		activity = a;
	}
	@Override
	public void onClick(View view) {
		activity.toggle();
	}
}
