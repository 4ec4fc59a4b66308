package com.lorritor.defaultsmsapp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Static helpers for taking and returning the default SMS role and for the unread-message
 * notification; no instance state is kept.
 */
public class DefaultSmsHelper
{

    /**
     * Process-wide flag. While true, MessagingService skips the unread-count notification. It
     * starts false again whenever the process restarts.
     */
    private static boolean transferringSms = false;

    public static void showMsgNotification( Context context, int unreadMsgCount, String tag )
    {
        LorriTorLog.logInfo( tag, "enter function showMsgNotification, count = " + String.valueOf( unreadMsgCount ) );

        // Zero or negative counts post nothing and leave any existing notification as it is.
        if ( unreadMsgCount < 1 )
        {
            LorriTorLog.logInfo( tag, "Exit function showMsgNotification as count is less than 1." );
            return;
        }

        String msgInfo = null;

        // get information
        String title = context.getResources().getString( R.string.app_name_0 );
        msgInfo = context.getResources().getString( R.string.UI_TIP_SINGLE_NEW_SMS );
        // Exactly one unread message uses the single-message text; two or more put the count into
        // the plural text.
        if ( unreadMsgCount > 1 )
        {
            msgInfo = String.format( context.getResources().getString( R.string.UI_TIP_MANY_NEW_SMS ), unreadMsgCount );
        }
        Uri soundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

        // generate notification
        Notification.Builder builder = new Notification.Builder( context )
            .setSmallIcon( R.drawable.notify_icon )
            .setContentTitle( title )
            .setContentText( msgInfo )
            .setWhen( System.currentTimeMillis() )
            .setShowWhen( true )
            .setAutoCancel( true )
            .setStyle( new Notification.BigTextStyle().bigText( msgInfo ) )
            .setSound( soundUri );

        // set click action
        Intent intent = new Intent( "com.futureidal.SMS.NOTIFICATION_CLICKED" );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, so every
        // notification fires the same broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        builder.setContentIntent( pendingIntent );

        // send user notification
        NotificationManager nfManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // The fixed id 100 makes each new notification replace the previous one;
        // cancelMsgNotification cancels by the same id.
        nfManager.notify( 100, builder.build() );

        LorriTorLog.logInfo( tag, "exit function showMsgNotification" );
    }

    /**
     * Opens the system dialog asking the user to make package_name the default SMS app, and does
     * nothing before API 19. The role changes only if the user confirms.
     */
    public static void requestDefaultSmsPackage( Context context, String package_name )
    {
        Intent intent = null;

        if ( DefaultSmsHelper.isKitKatOrLater() )
        {
            intent = new Intent( Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT );
            intent.putExtra( Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, package_name );
            // NEW_TASK is needed because the context may be a service or application context
            // rather than an activity.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( intent );
        }
    }

    public static void beginToTransferSms( String tag )
    {
        LorriTorLog.logInfo( tag, "enter function beginToTransferSms" );
        transferringSms = true;
        LorriTorLog.logInfo( tag, "exit function beginToTransferSms" );
    }

    public static boolean isKitKatOrLater()
    {
        // API 19 is the level where the default SMS role was introduced.
        return ( ( Build.VERSION.SDK_INT >= 19 /* Build.VERSION_CODES.KITKAT */) ? true : false );
    }

    public static boolean isDefaultSmsApp( Context context )
    {
        if ( DefaultSmsHelper.isKitKatOrLater() )
        {
            if ( context.getPackageName().equals( Telephony.Sms.getDefaultSmsPackage( context ) ) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Before API 19 there is no default SMS role, so every app counts as the default.
            return true;
        }
    }

    /**
     * Shows the same dialog as requestDefaultSmsPackage, naming this app as the new default.
     */
    public static void requestDefaultSms( Context context )
    {
        if ( DefaultSmsHelper.isKitKatOrLater() )
        {
            Intent intent = new Intent( Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT );
            intent.putExtra( Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName() );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( intent );
        }
    }

    public static void endOfTransferringSms( String tag )
    {
        LorriTorLog.logInfo( tag, "enter function endOfTransferringSms" );
        transferringSms = false;
        LorriTorLog.logInfo( tag, "exit function endOfTransferringSms" );
    }

    /**
     * Any failure, including an unknown package, yields false.
     */
    public static boolean isPackageInstalled( Context context, String pkgName )
    {
        boolean ret = false;

        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo info = pm.getPackageInfo( pkgName, 0 );
            if ( info != null )
            {
                ret = true;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Counts unread SMS plus unread MMS in the inbox, and a null cursor adds 0. For example, 2
     * unread SMS and 1 unread MMS return 3.
     */
    @TargetApi( 19 )
    public static int getUnreadSmsCount( Context context, String tag )
    {
        LorriTorLog.logInfo( tag, "enter function getUnreadSmsCount" );

        int count = 0;

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query( Telephony.Sms.Inbox.CONTENT_URI,
            new String[] { Telephony.Sms.Inbox._ID }, Telephony.Sms.Inbox.READ + "=0", null, null );
        if ( cursor != null )
        {
            count += cursor.getCount();
            cursor.close();
        }

        cursor = contentResolver.query( Telephony.Mms.Inbox.CONTENT_URI,
            new String[] { Telephony.Mms.Inbox._ID }, Telephony.Mms.Inbox.READ + "=0", null, null );
        if ( cursor != null )
        {
            count += cursor.getCount();
            cursor.close();
        }

        LorriTorLog.logInfo( tag, "exit function getUnreadSmsCount, count = " + count );
        return count;
    }

    /**
     * Records the current default SMS package in a private file so loadOriginalSmsPackage can
     * restore it later. Call this before requesting the role for this app, or the saved name will
     * be this app's own. Errors are only printed.
     */
    public static void saveDefaultSmsPackage( Context context )
    {
        String pkgName = Telephony.Sms.getDefaultSmsPackage( context );

        File dir = context.getFilesDir();
        File file = new File( dir, "originalfilename" );

        try
        {
            // Deleting first means the file holds only the latest name.
            if ( file.exists() )
            {
                file.delete();
            }

            file.createNewFile();

            FileWriter fw = new FileWriter( file );

            fw.write( pkgName );
            fw.close();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static boolean isTransferringSms( String tag )
    {
        LorriTorLog.logInfo( tag, "isTransferringSms return " + String.valueOf( transferringSms ) );
        return transferringSms;
    }

    /**
     * Returns the saved package name, or a fixed fallback name when the file is missing or reading
     * fails.
     */
    public static String loadOriginalSmsPackage( Context context )
    {
        String original = new String( "com.asus.message" );

        File dir = context.getFilesDir();
        File file = new File( dir, "originalfilename" );

        if ( file.exists() )
        {
            FileReader fr;
            try
            {
                fr = new FileReader( file );

                // Reads at most 256 chars in a single call, so longer content is cut.
                char[] chs = new char[256];
                int len = fr.read( chs );

                // An empty file makes read return -1, the String constructor then throws, and the
                // catch keeps the fallback.
                original = new String( chs, 0, len );
                fr.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return original;
    }

    /**
     * Removes the notification posted under id 100.
     */
    public static void cancelMsgNotification( Context context )
    {
        NotificationManager nfManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        nfManager.cancel( 100 );
    }
}
