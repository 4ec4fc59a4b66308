package com.lorritor.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;

/**
 * Entry activity that reports the launch, starts the OBEX server that serves this device's data,
 * and opens the home view.
 */
public class LoaderActivity extends ViewController {
    String tag = "LoaderActivity";
    //to see if this view is launched already?
    private boolean firstLaunch = true;
    private Handler handler = new AppCloseHandler(this);

    @Override
    Boolean prepareData(Object[] values) {
        return true;
    }//prepareData

    @Override
    void setLayout() {
        //no layout at the beginning
    }//setLayout

    @Override
    Boolean populateViews() {
        //to the app view directly
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        
        // Finishing the loader keeps it out of the back stack, so Back from HomeActivity does not
        // return here.
        finish();
        return true;
    }//populateViews

    @Override
    Boolean findWidgets() {
        return true;
    }//findWidgets
    
    
    
    /**
     * Sends a launch event labelled with manufacturer and model, starts FdbtService, then runs the setup steps.
     * setLayout is skipped, so no content view is set.
     */
    @Override
    public void initPage() {
    	
    	AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
    	tracker.getTracker().send(
    			com.google.analytics.tracking.android.MapBuilder.createEvent(
    					"Data Transfer", "Load Data Transfer",Build.MANUFACTURER + " "
								+ Build.MODEL, null).build());
    	
    	startService(new Intent(this, com.lorritor.fdbtserver.FdbtService.class));
    	this.prepareData(null);
    	this.findWidgets();
    	this.populateViews();
    }//initPage
    
}
