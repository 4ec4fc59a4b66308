package com.lorritor.defaultsmsapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the default SMS role back to the saved original package and closes.
 */
public class SmsAppActivity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Only asks to hand the role back when this app currently holds it; otherwise the activity
        // just closes.
        if ( DefaultSmsHelper.isKitKatOrLater() && DefaultSmsHelper.isDefaultSmsApp( getApplicationContext() ) )
        {
            String mOriginalSmsPkg = DefaultSmsHelper.loadOriginalSmsPackage( getApplicationContext() );
            DefaultSmsHelper.requestDefaultSmsPackage( getApplicationContext(), mOriginalSmsPkg );
        }

        finish();
    }
}
