/*
 * On a respond-via-message request, gives the default SMS role back to the saved original package
 * when on KitKat or later and currently default. Intents are handled one at a time on the
 * IntentService worker thread.
 */
package com.lorritor.defaultsmsapp.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.lorritor.defaultsmsapp.DefaultSmsHelper;

public class RespondService extends IntentService
{
    private static final Uri sentUri = Telephony.Sms.Sent.CONTENT_URI;
    private ContentResolver contentResolver = null;

    public RespondService()
    {
        // The name labels the worker thread that runs onHandleIntent.
        super( "RespondService" );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        contentResolver = getApplicationContext().getContentResolver();
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        // A null intent is dropped without any role change.
        if ( intent == null )
        {
            return;
        }

        if ( DefaultSmsHelper.isKitKatOrLater() && DefaultSmsHelper.isDefaultSmsApp( this ) )
        {
            // Other actions leave the role untouched.
            if ( "android.intent.action.RESPOND_VIA_MESSAGE".equals( intent.getAction() ) )
            {
                DefaultSmsHelper.requestDefaultSmsPackage( this, DefaultSmsHelper.loadOriginalSmsPackage( this ) );
            }
        }
    }
}
