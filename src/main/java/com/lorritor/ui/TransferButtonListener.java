/*
 * Click handler for a transfer row's button. It snapshots the row's id and button label from
 * moduleList when it is built, so a click acts on the state the row had when it was last drawn. A
 * "cancel" label asks the service to stop that module, and "retry" restarts it. Clicks are ignored
 * while dialogManager reports a dialog showing.
 */
package com.lorritor.ui;

import android.os.RemoteException;
import android.view.View;

import com.lorritor.log.LorriTorLog;

import java.util.HashMap;

class TransferButtonListener implements View.OnClickListener {
    final ReadWriteDataActivity activity;
    private int itemId;
    private String buttonLabel;

    @SuppressWarnings("unchecked")
	public TransferButtonListener(ReadWriteDataActivity parent,
			int index) {
    	activity = parent;
    	itemId = -1;
        buttonLabel = "";
		itemId = (Integer)activity.moduleList.get(index).get("id");
		buttonLabel = (String)activity.moduleList.get(index).get("button");
	}

	/**
	 * If sendCommand throws, the method returns before logging the cancel or opening the cancel
	 * dialog.
	 */
	private synchronized void cancelTransfer(){
		LorriTorLog.logDebug(activity.logTag, "cancel pressed");
		try {
			activity.bluetoothService.sendCommand(2, itemId);
		} catch (RemoteException e2) {
			e2.printStackTrace();
			return;
		}
		activity.logCancelModule(itemId);
		LorriTorLog.logError(activity.logTag, "Dlg_cancel_RW" + itemId);
		activity.Dlg_cancel_RW(itemId);
	}
	
	/**
	 * Once the service accepts the module, Done is disabled and the matching row is reset to 0
	 * items, 0 progress and a Cancel button, as on a start message.
	 */
	private synchronized void retryTransfer(){
		try {
			activity.bluetoothService.setMode(itemId);
		} catch (RemoteException e) {
			e.printStackTrace();
			return;
		}
		activity.doneEnabled = false;
		activity.activityParams.putBoolean("isDoneEnable", activity.doneEnabled);
		activity.nextButton.setClickable(false);
		activity.nextButton.setEnabled(false);
		for(int i = 0; i < activity.moduleList.size(); i++){
			HashMap<String,Object> item = activity.moduleList.get(i);
			int id = (Integer)item.get("id");
			if(id == itemId){
				item.put("number", "" + 0);
				item.put("progress", 0);
				item.put("button", "cancel");
				item.put("cancel", false);
				break;
			}
		}
		activity.moduleAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		LorriTorLog.logDebug(activity.logTag, "onClick");
    	if(buttonLabel.equalsIgnoreCase("cancel")){
    		LorriTorLog.logDebug(activity.logTag, "cancelClick");
    		if(activity.dialogManager.dialogShowing == false)
    			cancelTransfer();
    	}else if(buttonLabel.equalsIgnoreCase("retry")){
    		LorriTorLog.logDebug(activity.logTag, "retrylClick");
    		if(activity.dialogManager.dialogShowing == false)
    			retryTransfer();
    	}
    }
	
}
