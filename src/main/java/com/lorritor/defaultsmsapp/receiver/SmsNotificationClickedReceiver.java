/*
 * When the notification-click broadcast arrives, hands the default SMS role back to the saved
 * original package, provided it runs on KitKat or later and this app currently holds the role.
 */
package com.lorritor.defaultsmsapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorritor.defaultsmsapp.DefaultSmsHelper;
import com.lorritor.log.LorriTorLog;

public class SmsNotificationClickedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        // The intent is dereferenced without a null check, so it must be non-null.
        String action = intent.getAction();

        LorriTorLog.logInfo( "NotificationClicedRecevier", "receive action: " + action );

        // Null actions are skipped before the comparison, which ignores case.
        if ( action != null && action.equalsIgnoreCase( "com.futureidal.SMS.NOTIFICATION_CLICKED" ) )
        {
            if ( DefaultSmsHelper.isKitKatOrLater() &&
                DefaultSmsHelper.isDefaultSmsApp( context ) )
            {
                DefaultSmsHelper.requestDefaultSmsPackage( context, DefaultSmsHelper.loadOriginalSmsPackage( context ) );
            }
        }
    }

}
