/*
 * Menu entry that disables itself against repeat taps, opens the manufacturer selection, then
 * dismisses the menu dialog.
 */
package com.lorritor.ui;

import android.view.View;

class ControllerNextListener implements View.OnClickListener {
	final ViewController controller;
	ControllerNextListener(final ViewController cc)
	{
		controller = cc;
	}
	
	@Override
	public void onClick(View paramView) {
		paramView.setEnabled(false);
		controller.openSelectManufacturer();
	    controller.menuDialog.dismiss();
	}

}
