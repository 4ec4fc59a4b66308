/*
 * When an account spinner popup opens, raises dataTypeFlag so DataTypeAdapter resets popup state
 * on rebind. It also schedules message code 3 after 300 ms, which DataTypeMessageHandler answers
 * by refreshing the account list.
 */
package com.lorritor.ui;

import android.os.Message;

import com.lorritor.log.LorriTorLog;

class DataTypePopupShowListener implements OnPopupShowListener{
	final DataTypeAdapter adapter;
	
	DataTypePopupShowListener(DataTypeAdapter adapter){
		this.adapter=adapter;
	}
	
	public void onPopupShow() {
		LorriTorLog.logDebug("ViewController", "OnPopupShowListener,onShow");
		adapter.activity.dataTypeFlag=true;
		Message msg=new Message();
		msg.what=3;
		adapter.activity.sessionHelper.sendMessageDelayed(msg, 300);
	}

}
