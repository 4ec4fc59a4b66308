package com.lorritor.ui;

import android.os.Message;

//msg processor
//all app-level msg process function code get into this level:

interface UIProcessor {
		
	/**
	 * Called for every message that UIHandler does not drop.
	 */
	public void handleMsg(Message msg);

}
