/*
 * Opens the controller's menu when the attached view is clicked.
 */
package com.lorritor.ui;

import android.view.View;

class ControllerClickListener implements View.OnClickListener {
	final ViewController controller;
	ControllerClickListener(final ViewController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View paramView) {
		controller.showMenu();
	}
}
