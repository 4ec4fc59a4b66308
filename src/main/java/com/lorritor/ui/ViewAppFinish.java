/*
 * Runs the app close sequence: finishApp builds a wait dialog and copies flags and the phone
 * object from the hosting ViewController's memory. It then saves state, resets a preference and
 * installs ViewProcessor on the shared handler. When m_initStatus is true the activity finishes at
 * once. Otherwise a scan module is told to close Bluetooth, and handler messages 106 and 107 show
 * the wait dialog, then tear down and finish.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;

import com.lorritor.R;
import com.lorritor.config.Logger;
import com.lorritor.service.DMIBTScanModule;
import com.lorritor.service.DMIPhone;

//我去完成与service的"app_close"流程
//"app_close"流程那几个状态机状态和子状态的外部的共用的函数是不在这里的

public class ViewAppFinish{

	/**
	 * Defaults to true, so if "btInitStatus" is absent from memory, set_view takes the
	 * finish-at-once branch.
	 */
	Boolean m_initStatus = true; 
	Boolean m_airplaneModeOn = false;
	ProgressDialog m_pdWait = null; 
	DMIPhone m_phone = null;
	private String ViewName = "[dmi finish]";
	private Activity m_activity = null;
	
	public ViewAppFinish(Activity activity){
		m_activity = activity;
	}
	
	/**
	 * The order matters: the dialog must exist before set_view installs the processor that shows
	 * it, and the flags must be loaded before set_view branches on them.
	 */
	void finishApp() {
		init_ctrl();
		set_in_arg();
		set_view();
	}
	
	Boolean init_ctrl() {
		m_pdWait = new ProgressDialog(m_activity);
		// m_activity is cast to ViewController here and throughout, so the activity passed in must
		// be one.
		m_pdWait.setMessage(((ViewController)m_activity).get_resource_string(R.string.UI_ALERT_MSG_CLOSE_BT));
		m_pdWait.setCancelable(false);		
		return true;
	}
	
	class ViewProcessor implements UIProcessor {

		@Override
		public void handleMsg(Message msg) {

			Logger.pld(ViewName, "coming msg: " + msg.what);
	    	
	    	switch(msg.what)
    		{
	    	case 106:
	    		
	    		WaitProgressShow();
				((ViewController)m_activity).m_diagMan.reg_dialog(m_pdWait, "Dlg_close_bt");
	    		
				break;
				
    		case 107:
    		
    			((ViewController)m_activity).m_gHandler.pauseHandle();

    			closeDlg();
    			
    			ViewController cur_act = (ViewController)m_activity;
    			
    			cur_act.m_diagMan.unreg_dialog(m_pdWait);
    			
    			cur_act.setCloseApp(true);
				
    			m_activity.finish();
    			
    			cur_act.recycle();
    			
    			break;
				
			default:
				
				break;
    		}
	    	
	    }
   }
	
	void WaitProgressShow(){
		if (m_pdWait!= null)
			m_pdWait.show();
	}
	
	void closeDlg(){
		if (m_pdWait != null)
			m_pdWait.dismiss();
	}
	
	Boolean set_in_arg() {
		
		Logger.pld(ViewName, "set_in_arg()");
		 
		// Each value is copied only when its key exists, so a missing key keeps the field's
		// default.
		if (((ViewController)m_activity).has_mem("btInitStatus")) {
			m_initStatus = (Boolean)((ViewController)m_activity).get_mem("btInitStatus");
		}

		if (((ViewController)m_activity).has_mem("btAirplaneStatus")) {
			m_airplaneModeOn = (Boolean)((ViewController)m_activity).get_mem("btAirplaneStatus");
		}
		
		if (((ViewController)m_activity).has_mem("phone_info")) {
			m_phone = (DMIPhone)((ViewController)m_activity).get_mem("phone_info"); 
		}
		
		return true;
	}    
	
	Boolean set_view() {
		
		Logger.pld(ViewName, "set_view()");

		((ViewController)m_activity).write_reg();
		
		((ViewController)m_activity).clear_dump();
		
		// Writes 0 to "runtime"; commit is synchronous, so the value is stored before shutdown
		// continues.
		SharedPreferences user =m_activity.getSharedPreferences("PAIR_Timeount", 0);  
		SharedPreferences.Editor edt = user.edit();
		edt.putInt("runtime", 0);
		edt.commit();
		
		((ViewController)m_activity).m_gHandler.set_processor(new ViewProcessor());
		
		//try to disable bluetooth if it was
		//enabled by this app and at last
		//we finish the app
		if (!m_initStatus) {
			DMIBTScanModule m_scanModule;
			m_scanModule = new DMIBTScanModule(m_activity.getContentResolver());
			m_scanModule.set_ui_handler(((ViewController)m_activity).m_gHandler);
			
		 	//bring back airplane mode from what it was
		 	//when the bluetooth is disabled
		 	if (Build.VERSION.SDK_INT < 17) {
			 	if (m_airplaneModeOn) {
					Settings.System.putInt(m_activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, m_airplaneModeOn ? 1 : 0);
					Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
					intent.putExtra("state", m_airplaneModeOn);
					m_activity.sendBroadcast(intent);
				}
		 	}
			
			m_scanModule.dmi_bt_close_bt();

		} else {
			//finalize current view
			ViewController cur_act = (ViewController)m_activity;
			cur_act.setCloseApp(true);
			
			cur_act.recycle();
			
			m_activity.finish();
		}
		
		return true;
	}

}
