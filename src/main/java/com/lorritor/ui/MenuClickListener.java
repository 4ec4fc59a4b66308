package com.lorritor.ui;

import android.view.View;

import com.lorritor.log.LorriTorLog;

/**
 * Opens the About box only while MenuDialog.menuShown is false, so repeated taps do not open it
 * twice.
 */
class MenuClickListener implements View.OnClickListener {

	final MenuDialog menu;
	
	MenuClickListener(MenuDialog menu){
		this.menu=menu;
	}
	
	@Override
	public void onClick(View v) {
		LorriTorLog.logInfo("LorriTorMenu", "about click");
		if (!MenuDialog.menuShown)
			menu.showAbout();
	}

}
