/*
 * Click listener that shows the WelcomActivity's exit menu.
 */
package com.lorritor.ui;

import android.view.View;

class WelcomeButtonListener implements View.OnClickListener {
	final WelcomActivity activity;
	WelcomeButtonListener(final WelcomActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.showExitMenu();
	}
}
