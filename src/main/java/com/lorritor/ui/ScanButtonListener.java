/*
 * The first press stops discovery and enters rescan mode. Later presses count retries and clear
 * the results each time, except when the count equals 3, which shows the rescan-count dialog.
 */
package com.lorritor.ui;

import android.view.View;

class ScanButtonListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanButtonListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
	public void onClick(View v) {
    	if(!activity.rescanMode){
	        activity.stopDiscovery();
	        activity.enterRescanMode();        
    	}else{
	        activity.retryCount = activity.retryCount + 1;
	        if(activity.retryCount == 3)
	            activity.Dlg_rescan_count();
	        else
	            activity.clearScanResults();
        }
    }

}
