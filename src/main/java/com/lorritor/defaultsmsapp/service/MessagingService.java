package com.lorritor.defaultsmsapp.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lorritor.defaultsmsapp.DefaultSmsHelper;
import com.lorritor.defaultsmsapp.receiver.MessagingReceiver;
import com.lorritor.log.LorriTorLog;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;

/**
 * Runs on a worker thread, stores each delivered SMS or MMS in the system provider, then refreshes
 * the unread notification.
 */
public class MessagingService extends IntentService
{
    private static final Uri inboxUri = Telephony.Sms.Inbox.CONTENT_URI;
    private ContentResolver contentResolver = null;

    public MessagingService()
    {
        super( "MessagingService" );
    }

    /**
     * Builds the inbox row fields shared by all parts. read and seen are 0, so the message counts
     * as new and unread.
     */
    private ContentValues extractContentValues( SmsMessage sms )
    {
        LorriTorLog.logInfo( "MessagingService", "enter function extractContentValues" );

        ContentValues values = new ContentValues();

        values.put( "address", sms.getDisplayOriginatingAddress() );
        values.put( "date", sms.getTimestampMillis() );
        values.put( "protocol", sms.getProtocolIdentifier() );
        values.put( "read", 0 );
        values.put( "seen", 0 );
        // subject is set only when it is non-empty.
        if ( sms.getPseudoSubject().length() > 0 )
        {
            values.put( "subject", sms.getPseudoSubject() );
        }
        values.put( "reply_path_present", sms.isReplyPathPresent() ? 1 : 0 );
        values.put( "service_center", sms.getServiceCenterAddress() );

        LorriTorLog.logInfo( "MessagingService", "exit function extractContentValues" );
        return values;
    }

    /**
     * Reads the raw WAP push bytes from the "data" extra and writes them into the MMS inbox.
     * Returns true only when a row URI comes back.
     */
    private boolean storeIncomingMms( Intent mmsReceivedIntent )
    {
        LorriTorLog.logInfo( "MessagingService", "enter function storeIncomingMmsNotification" );

        boolean flag = false;

        byte[] pdu = mmsReceivedIntent.getByteArrayExtra( "data" );
        GenericPdu smsMessage = new PduParser( pdu, true ).parse();

        PduPersister util = PduPersister.getPduPersister( getApplicationContext() );
        Uri notifUri = null;
        try
        {
            notifUri = util.persist( smsMessage, Telephony.Mms.Inbox.CONTENT_URI, false, false, null );
            LorriTorLog.logInfo( "MessagingService", "uri = " + notifUri );
            if ( notifUri != null )
            {
                flag = true;
            }
        }
        catch ( MmsException e )
        {
            e.printStackTrace();
        }

        LorriTorLog.logInfo( "MessagingService", "exit function storeIncomingMmsNotification, ret = " + flag );

        return flag;
    }

    /**
     * Decodes every PDU and writes one inbox row. A null bundle writes nothing and returns false.
     */
    private boolean storeIncomingSms( Bundle bundle )
    {
        LorriTorLog.logInfo( "MessagingService", "enter function storeIncomingMsg" );

        boolean flag = false;

        if ( bundle != null )
        {
            ContentValues values;
            LorriTorLog.logInfo( "MessagingService", "bundle is " + bundle.toString() );
            Object pdus[] = (Object[]) bundle.get( "pdus" );
            SmsMessage messages[] = new SmsMessage[pdus.length];
            for ( int i = 0; i < pdus.length; i++ )
            {
                messages[i] = SmsMessage.createFromPdu( (byte[]) pdus[i] );
            }
            // Address, date and other header fields come from the first part only.
            values = extractContentValues( messages[0] );
            if ( messages.length == 1 )
            {
                // There is only one part, so grab the body directly.
                values.put( "body", messages[0].getDisplayMessageBody() );
            }
            else
            {
                // Build up the body from the parts.
                StringBuilder body = new StringBuilder();
                // Parts are joined in pdus array order. For example, parts "Hel", "lo " and
                // "there" give "Hello there".
                for ( SmsMessage message : messages )
                {
                    body.append( message.getDisplayMessageBody() );
                }
                values.put( "body", body.toString() );
            }

            Uri uri = contentResolver.insert( inboxUri, values );
            LorriTorLog.logInfo( "MessagingService", "return uri is " + uri );
            if ( uri != null )
            {
                flag = true;
            }
        }

        LorriTorLog.logInfo( "MessagingService", "exit function storeIncomingMsg, return " + String.valueOf( flag ) );

        return flag;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The resolver is fetched here because the application context is not ready during
        // construction.
        contentResolver = getApplicationContext().getContentResolver();
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        if ( intent == null )
        {
            return;
        }

        String action = intent.getAction();

        LorriTorLog.logInfo( "MessagingService", "receive action " + action );

        if ( "com.futuredial.RECEIVE_SMS".equals( action ) )
        {
            storeIncomingSms( intent.getExtras() );
            // Releases the wake lock taken by startWakefulService. It must run after storing, or
            // the device stays awake.
            MessagingReceiver.completeWakefulIntent( intent );
        }
        else if ( "com.futuredial.RECEIVE_MMS".equals( action ) )
        {
            storeIncomingMms( intent );
            MessagingReceiver.completeWakefulIntent( intent );
        }

        // During a transfer, messages are still stored but no notification is posted.
        if ( DefaultSmsHelper.isTransferringSms( "MessagingService" ) )
        {
            // do not show unread sms number
        }
        else
        {
            // Runs for every intent, including unknown actions, and shows the total unread count
            // rather than only the new message.
            DefaultSmsHelper.showMsgNotification( this, DefaultSmsHelper.getUnreadSmsCount( this, "MessagingService" ),
                "MessagingService" );
        }
    }

}
