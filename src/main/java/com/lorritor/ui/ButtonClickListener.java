/*
 * Click listener for footer buttons that opens the activity class named by target. onClick records
 * whether back was pressed and disables the clicked view. dispatchClick then does nothing if the
 * activity is finishing, or if enabled is false after the onPrepare hook. The name
 * com.lorritor.ui.ViewAppFinish runs BluetoothSetupFlow instead of starting an activity. Any other
 * name is loaded by reflection and started with an Open or Close transition.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

class ButtonClickListener implements View.OnClickListener {

    String target = null;
    /**
     * Subclasses can clear this in onPrepare to cancel the click.
     */
    Boolean enabled = new Boolean(true);
    String tag = "[CBtnListener]";
    Activity activity = null;
    
    boolean backPressed = false;

    ButtonClickListener(final Activity a, final String t) {
        target = t;
        activity = a;
    }

    synchronized private void dispatchClick() {
    	LorriTorLog.logDebug(tag, ""+activity);
    	LorriTorLog.logDebug(tag, target);
    	
    	if(activity.isFinishing())
    	{
    		LorriTorLog.logDebug(tag, "abort btnClick");
    		return;
    	}
        this.onPrepare();
        if (!enabled) {
            LorriTorLog.logWarn(tag, "skip pre-ordered view");
            return;
        }

        if (target.compareToIgnoreCase("com.lorritor.ui.ViewAppFinish") == 0) {
            BluetoothSetupFlow appFinish = new BluetoothSetupFlow(activity);
            appFinish.start();
        } else {
            launchTarget();
        }

    }

    void onPrepare() {
    }

    void launchTarget() {
    	if(activity.isFinishing())
    	{
    		LorriTorLog.logDebug(tag, "abort btnClick");
    		return;
    	}
    	
    		String transition="Open";
    		
             if(backPressed)
             {
            	 transition="Close";
             }
             
             // Class-loading or cast failures are printed and swallowed, so no activity starts.
             try {
                 Class classTo = Class.forName(target);
                 Intent intent = new Intent().setClass(activity.getApplicationContext(), classTo);
                 ((ViewController)activity).startWithTransition(intent,transition);
                 LorriTorLog.logInfo(tag, "start activity" + target);
             }
             catch(Exception e)
             {
            	 e.printStackTrace();
             }
    }

    @Override
    public void onClick(View view) {
        LorriTorLog.logInfo(tag, "In onClick");
        
        // A null view counts as back; views other than back and next keep the previous value.
        if(view == null || view.getId() == R.id.footer_button_back)
          backPressed =  true;
        else if(view.getId() == R.id.footer_button_next)
        {
        	backPressed =  false;
        }
        if(view != null)
            view.setEnabled(false);
        this.dispatchClick();

    }

}
