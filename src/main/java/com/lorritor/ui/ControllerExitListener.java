/*
 * Menu entry that opens the controller's app-exit dialog and then dismisses the menu dialog.
 */
package com.lorritor.ui;

import android.view.View;

class ControllerExitListener implements View.OnClickListener {
	final ViewController controller;
	ControllerExitListener(final ViewController cc)
	{
		controller = cc;
	}
	
	@Override
	public void onClick(View paramView) {
		controller.Dlg_APP_Exit();
        controller.menuDialog.dismiss();
	}
}
