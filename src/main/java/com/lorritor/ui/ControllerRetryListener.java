/*
 * Menu entry that disables itself against repeat taps, opens the guide, then dismisses the menu
 * dialog.
 */
package com.lorritor.ui;

import android.view.View;

class ControllerRetryListener implements View.OnClickListener {
	final ViewController controller;
	ControllerRetryListener(final ViewController cc)
	{
		controller = cc;
	}
	
	@Override
	public void onClick(View paramView) {
		paramView.setEnabled(false);
		controller.openGuide();
	    controller.menuDialog.dismiss();
	}

}
