/*
 * Applies messages about module transfers to ReadWriteDataActivity. Cases that touch a row find
 * the moduleList entry whose "id" matches the module ID and change its map values. Most of them
 * then call notifyDataSetChanged so that TransferListAdapter redraws the row. Other cases open
 * dialogs or toasts, or exit the app. The module ID comes from the "task_mod" bundle entry, except
 * in 402, which takes it from arg1. onMessage is synchronized on the handler and ignores codes it
 * has no case for.
 */
package com.lorritor.ui;

import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIMsgParam;
import com.lorritor.service.DMIPhone;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

/*package private*/class TransferMessageHandler implements MessageCallback {
	

	final ReadWriteDataActivity activity;
	private Context context;
	
	public TransferMessageHandler(ReadWriteDataActivity activity,
			Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}


	@SuppressWarnings("unchecked")
	@Override
	public synchronized void onMessage(Message msg) {
		int modID = msg.getData().getInt("task_mod");
		LorriTorLog.logDebug(activity.logTag, "coming msg: " + modID + "," +msg.what+",arg1:"+msg.arg1+",arg2:"+msg.arg2+",obj:"+msg.obj);
		switch(msg.what){
		// Hands the module to Dlg_pin_request.
		case 411:
			LorriTorLog.logDebug(activity.logTag, "need password");
			activity.Dlg_pin_request(modID);
			break;
		// Resets the row to 0 items and 0 progress with a Cancel button, the same reset
		// TransferButtonListener applies on retry.
		case 401:
			LorriTorLog.logDebug(activity.logTag, "R/W " + modID + " start");
			for(int i = 0; i < activity.moduleList.size(); i++){
				HashMap<String,Object> item = activity.moduleList.get(i);
				int id = (Integer)item.get("id");
				if(id == modID){
					item.put("number", "" + 0);
					item.put("progress", 0);
					item.put("button", "cancel");
					item.put("cancel", false);
					break;
				}
			}	
			activity.moduleAdapter.notifyDataSetChanged();
			break;
			
		// arg1 is the module, arg2 the item count and the DMIMsgParam code the result. Code 1
		// marks the row done at 100; any other code marks it for retry and flags a failure on
		// dialogManager. The module's syncMode, lastResult and selected fields are updated too.
		case 402:
			int modId = msg.arg1;
			int res = msg.arg2;
			DMIMsgParam dmimsgparam = (DMIMsgParam)msg.obj;
			int result = dmimsgparam.code;
			
			LorriTorLog.logDebug(activity.logTag, "R/W " + modId + " end");
			activity.logModuleEnd(modId, result);
			DMIPhone.DMIPhoneModule transferDevice = activity.phone.findModule(modId);
			transferDevice.syncMode = result;

			transferDevice.lastResult = res;
			if(result == 1){
				transferDevice.selected = true;
				for(int i = 0; i < activity.moduleList.size(); i++){
					HashMap<String,Object> item = activity.moduleList.get(i);
					int id = (Integer)item.get("id");
					if(id == modId){
						item.put("number", "" + res);
						item.put("progress", 100);
						item.put("button", "done");
						item.put("cancel", false);
						break;
					}
				}
				activity.moduleAdapter.notifyDataSetChanged();

			}else{
				transferDevice.selected = false;
				for(int i = 0; i < activity.moduleList.size(); i++){
					HashMap<String,Object> item = activity.moduleList.get(i);
					int id = (Integer)item.get("id");
					if(id == modId){
						item.put("number", "" + res);
						item.put("progress", 100);
						item.put("button", "retry");
						item.put("cancel", false);
						break;
					}
				}
				activity.moduleAdapter.notifyDataSetChanged();
				activity.dialogManager.setFailed(true);
				
			}
			break;
		case 403:
			activity.Dlg_resume_process(modID);
			break;
		// Elapsed seconds since startTime go to analytics as a label such as "10sec"; integer
		// division makes 10,999 ms read as 10.
		case 405:
			long endTime = System.currentTimeMillis();

			long totalTime = 0;
			totalTime = (endTime - activity.startTime) / 1000;
			String laber = String.valueOf(totalTime) + "sec";
			AnalyticsTracker tracker = new AnalyticsTracker(activity.getApplicationContext());
			tracker.getTracker().send(MapBuilder.createEvent("Data Transfer", "Transfer Times", laber, null).build());

			// Every row not already done becomes a retry row with 0 items.
			for(int i = 0; i < activity.moduleList.size(); i++){
				HashMap<String,Object> item = activity.moduleList.get(i);
				if(item.get("button").equals("done")){
					continue;
				}
				else{	
					item.put("number", "" + 0);
					item.put("progress", 100);
					item.put("button", "retry");
					item.put("cancel", false);
				}
			}
			activity.moduleAdapter.notifyDataSetChanged();				
			
			LorriTorLog.logDebug("ViewController", "forceQuit = " + activity.forceQuit + " progressDialog = " + activity.clearingDialog + "  mbRestoreFromInstance = " + activity.instanceFlagRestored);
			
			// With forceQuit set, a restored instance exits through message 421 after 1500 ms.
			// Otherwise the clearing dialog is dismissed and the app exits at once. In both cases
			// the Next button is still enabled below.
			if(activity.forceQuit){
				if(activity.instanceFlagRestored)
					activity.sessionHelper.sendMessageDelayed(activity.sessionHelper.obtainMessage(421), 1500);
				else{
					if(activity.clearingDialog != null){
						activity.clearingDialog.dismiss();
					    activity.forceQuit = false;
					}
					activity.exitTransferApp();
				}
			}
			
			LorriTorLog.logDebug(activity.logTag, "all modules finished, going to report page");
			activity.nextButton.setClickable(true);
			activity.nextButton.setEnabled(true);
			activity.doneEnabled = true;
			activity.activityParams.putBoolean("isDoneEnable", activity.doneEnabled);
			break;
		// arg1 is the new progress value; only that field of the matching row changes.
		case 406:
			LorriTorLog.logDebug(activity.logTag, "set progress bar to: " + msg.arg1);
			for(int i = 0; i < activity.moduleList.size(); i++){
				HashMap<String,Object> item = activity.moduleList.get(i);
				int id = (Integer)item.get("id");
				if(id == modID){
					item.put("progress", msg.arg1);
					break;
				}
			}
			activity.moduleAdapter.notifyDataSetChanged();
			break;
		// arg1 is the running item count for the matching row.
		case 413:
			for(int i = 0; i < activity.moduleList.size(); i++){
				HashMap<String,Object> item = activity.moduleList.get(i);
				int id = (Integer)item.get("id");
				if(id == modID){
					item.put("number", "" + msg.arg1);
					break;
				}
			}	
			// A lastUpdateTime of 0 means nothing is scheduled. Only then is updateRunnable posted
			// for one second later. While it stays non-zero, further updates only change the row.
			if(activity.lastUpdateTime == 0){
				activity.lastUpdateTime = System.currentTimeMillis();
				activity.handler.postDelayed(activity.updateRunnable, 1000);
			}
			break;
		case 412:
			LorriTorLog.logDebug(activity.logTag, "disconnected");
			break;
		// Marks the phone's module with ID 0 as enabled; no row is redrawn.
		case 408:
			activity.phone.findModule(0).enabled = true;
			break;
		// 409 and 410 mirror each other: they set the activity's cancelable state and the row's
		// "enable" flag. TransferListAdapter uses that flag to enable the Cancel button.
		case 409:
			activity.setCancelable2(true);

			for(int i = 0; i < activity.moduleList.size(); i++){
				HashMap<String,Object> item = activity.moduleList.get(i);
				int id = (Integer)item.get("id");
				if(id == modID){
					item.put("enable", true);
					break;
				}
			}	
			activity.moduleAdapter.notifyDataSetChanged();
			break;
		case 410:
			activity.setCancelable2(false);
			
			for(int i = 0; i < activity.moduleList.size(); i++){
				HashMap<String,Object> item = activity.moduleList.get(i);
				int id = (Integer)item.get("id");
				if(id == modID){
					item.put("enable", false);
					break;
				}
			}	
			activity.moduleAdapter.notifyDataSetChanged();
			break;
		// An arg1 of 1 shows a vibrating toast naming the source device, or a generic text when
		// the device name is null or empty. Any other value hides the toast.
		case 10:
			LorriTorLog.logDebug(activity.logTag, "notify show?: " + msg.arg1);
			if(msg.arg1 == 1){
				String banner = "";
				String current_port = activity.phone.btDevice.name;
				if((current_port == null) || (current_port.length() == 0))
					banner = activity.getText2(R.string.UI_OPENOPORT_SOURCEPHONE);
				else
					banner = String.format(activity.getText2(R.string.UI_OPENOPORT_TEXT), activity.phone.btDevice.name);
				activity.showToastWithVibration(banner, 300);
			}else{
				activity.cancelToast();
			}
			break;
		case 407:
			activity.exitTransferApp();
			break;
		// This case is also reached from the delayed post in the 405 case.
		case 421:
			if(activity.clearingDialog != null){
				activity.clearingDialog.dismiss();
			    activity.forceQuit = false;
			}
			activity.exitTransferApp();
			break;
			
		// An arg1 of 0 switches the row to "canceling"; any other value changes nothing, yet the
		// list is still redrawn.
		case 416:
			if(msg.arg1 == 0){
				for(int i = 0; i < activity.moduleList.size(); i++){
					HashMap<String,Object> item = activity.moduleList.get(i);
					int id = (Integer)item.get("id");
					if(id == modID){
						item.put("button", "canceling");
						break;
					}
				}	
			}
			else if(msg.arg1 == 1){
			}
			activity.moduleAdapter.notifyDataSetChanged();
			break;
		// Copies the system brightness setting into this window, scaling 0–255 to 0–1; for
		// example, 128 gives about 0.50. Failures are only printed.
		case 415:
			try {
				float value = Settings.System.getFloat(activity.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.screenBrightness = value / 255f;
				activity.getWindow().setAttributes(lp);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			break;
		}
	}
}
