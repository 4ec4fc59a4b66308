/*
 * Forwards SMS and WAP-push (MMS) deliveries to MessagingService with a wakeful start, but only on
 * KitKat or later while this app holds the default SMS role. onReceive reads the action, and the
 * matching forward method retargets the received intent itself before starting the service.
 */
package com.lorritor.defaultsmsapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lorritor.defaultsmsapp.DefaultSmsHelper;
import com.lorritor.defaultsmsapp.service.MessagingService;

public class MessagingReceiver extends WakefulBroadcastReceiver
{
    private void forwardSms( Context context, Intent smsReceivedIntent )
    {
        // Only the action and target class change on the same intent object, so the delivered
        // extras reach MessagingService unchanged.
        smsReceivedIntent.setAction( "com.futuredial.RECEIVE_SMS" );
        smsReceivedIntent.setClass( context, MessagingService.class );
        // The wake lock stays held until the started work releases it through the wakeful intent.
        startWakefulService( context, smsReceivedIntent );
    }

    private void forwardMms( Context context, Intent mmsReceivedIntent )
    {
        mmsReceivedIntent.setAction( "com.futuredial.RECEIVE_MMS" );
        mmsReceivedIntent.setClass( context, MessagingService.class );
        startWakefulService( context, mmsReceivedIntent );
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = null;
        // With a null intent the action stays null, so neither branch matches and nothing is
        // forwarded.
        if ( intent == null )
        {
            action = null;
        }
        else
        {
            action = intent.getAction();
        }

        // Any other action, or not holding the role, is silently ignored.
        if ( DefaultSmsHelper.isKitKatOrLater() && DefaultSmsHelper.isDefaultSmsApp( context ) )
        {
            if ( Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals( action ) )
            {
                forwardSms( context, intent );
            }
            else if ( Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals( action ) )
            {
                forwardMms( context, intent );
            }
        }
    }
}
