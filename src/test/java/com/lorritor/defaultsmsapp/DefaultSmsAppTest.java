/*
 * Robolectric tests of the app acting as the default SMS app during a transfer. setUp registers
 * one provider class under both the sms and mms authorities, saves the user's default SMS package
 * through DefaultSmsHelper, and then makes this app the default. deliver() sends a broadcast the
 * way the system does, runs the main looper so that the manifest receiver handles it, and then
 * runs the MessagingService that the receiver started. The tests check the following: a two-part
 * SMS is stored as one joined, notified message; a WAP push stores its MMS; the manifest declares
 * what the role needs; the compose and reply entry points hand the role back; and messages are
 * kept only while the role is held, with no notification during a transfer.
 */
package com.lorritor.defaultsmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import org.robolectric.RuntimeEnvironment;

import com.lorritor.R;
import com.lorritor.defaultsmsapp.service.MessagingService;
import com.lorritor.defaultsmsapp.service.RespondService;
import com.lorritor.providers.TelephonyProviderStandIn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class DefaultSmsAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The same provider class serves both authorities, so the sms and mms inboxes are read
        // through one resolver.
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "sms");
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "mms");
        // The transfer saved the user's own SMS app, then took the role.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.messages");
        // The user's package must be default while it is saved. That saved package is the one that
        // later intents offer the role back to.
        DefaultSmsHelper.saveDefaultSmsPackage(app);
        // From here on the app holds the role, which the receivers check before they start any
        // service.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    @After
    public void tearDown() {
        // Runs after every test, even when no transfer began, pairing with
        // beginToTransferSms("test") in the last test.
        DefaultSmsHelper.endOfTransferringSms("test");
    }

    /** Sends the broadcast as the system does, then runs the service the receiver started. */
    private Intent deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The receiver runs on the main looper, so the looper must be idled before the started
        // service can be read.
        ShadowLooper.idleMainLooper();
        // null means the receiver started no service; the last test relies on this when the app
        // does not hold the role.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(MessagingService.class.getName(), started.getComponent().getClassName());
            // The service runs to the end here, so the provider already holds its rows when
            // deliver returns.
            Robolectric.buildIntentService(MessagingService.class, started).create().handleIntent();
        }
        return started;
    }

    /** One SMS-DELIVER part in UCS-2 from +15551234567, with a concatenation header. */
    private static byte[] smsPart(int count, int seq, String text) {
        // UTF_16BE gives two bytes per character with no byte order mark, so "Hello " becomes 12
        // bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The length byte covers the six header bytes that follow it plus the body, so "Hello "
        // gives 6 + 12 = 18. count and seq are the last two header bytes.
        pdu.writeBytes(new byte[] { 0x00, 0x44, 0x0b, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xf7,
            0x00, 0x08, 0x62, 0x21, 0x61, 0x11, 0x54, 0x00, 0x00, (byte) (6 + body.length),
            0x05, 0x00, 0x03, 0x2a, (byte) count, (byte) seq });
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /**
     * Queries the "/inbox" path of the given authority, "sms" or "mms", with every column and no
     * filter.
     */
    private Cursor inbox(String authority) {
        return app.getContentResolver().query(Uri.parse("content://" + authority + "/inbox"), null, null, null, null);
    }

    @Test
    public void twoPartSmsIsStoredJoinedAndNotifiedAndTheTapOffersTheRoleBack() throws Exception {
        // Both parts arrive in one broadcast as the "pdus" array, and "format" names the 3GPP PDU
        // format.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
            .putExtra("pdus", new Object[] { smsPart(2, 1, "Hello "), smsPart(2, 2, "there") })
            .putExtra("format", "3gpp");
        assertNotNull(deliver(sms));

        try (Cursor c = inbox("sms")) {
            // The two parts must give one inbox row with the joined body, not two rows.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Hello there", c.getString(c.getColumnIndexOrThrow("body")));
            assertEquals("+15551234567", c.getString(c.getColumnIndexOrThrow("address")));
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 100.
        Notification shown = shadowOf(nm).getNotification(100);
        assertEquals(app.getString(R.string.UI_TIP_SINGLE_NEW_SMS),
            shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap: the notification's broadcast reaches SmsNotificationClickedReceiver.
        shown.contentIntent.send();
        // send() broadcasts the notification's PendingIntent; idling the looper lets the receiver
        // start the activity that asks to change the default.
        ShadowLooper.idleMainLooper();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        // The request names the package saved in setUp, which hands the role back to the user's
        // own app.
        assertEquals("com.example.messages", ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void wapPushStoresItsMms() {
        // Both strings end in a NUL character. The location is the value that must reappear in the
        // MMS row's ct_l column.
        byte[] location = "http://mmsc.example/m1\0".getBytes(StandardCharsets.US_ASCII);
        byte[] from = "+15551234567/TYPE=PLMN\0".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ind = new ByteArrayOutputStream();
        ind.writeBytes(new byte[] { (byte) 0x8c, (byte) 0x82, (byte) 0x98, 'T', '1', 0, (byte) 0x8d, (byte) 0x90,
            (byte) 0x89, (byte) (from.length + 1), (byte) 0x80 });
        ind.writeBytes(from);
        ind.writeBytes(new byte[] { (byte) 0x8a, (byte) 0x80, (byte) 0x8e, 0x02, 0x10, 0x00,
            (byte) 0x88, 0x05, (byte) 0x81, 0x03, 0x01, 0x51, (byte) 0x80, (byte) 0x83 });
        ind.writeBytes(location);
        // Android's push also carries the type application/vnd.wap.mms-message; Robolectric's manifest
        // receivers match on the action alone, so a typed broadcast would reach none.
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).putExtra("data", ind.toByteArray());
        assertNotNull(deliver(push));

        try (Cursor c = inbox("mms")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("http://mmsc.example/m1", c.getString(c.getColumnIndexOrThrow("ct_l")));
        }
    }

    @Test
    public void androidFindsWhatTheRoleNeedsAndTheComposeAndRespondPartsHandTheRoleBack() {
        PackageManager pm = app.getPackageManager();
        Uri smsto = Uri.parse("smsto:5551234");
        Intent mms = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message");
        // Each lookup takes the first match, so these checks assume the app's own receivers and
        // service are the only ones declared.
        assertEquals("android.permission.BROADCAST_SMS", pm.queryBroadcastReceivers(
            new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0).get(0).activityInfo.permission);
        assertEquals("android.permission.BROADCAST_WAP_PUSH", pm.queryBroadcastReceivers(mms, 0).get(0).activityInfo.permission);
        List<ResolveInfo> respond = pm.queryIntentServices(new Intent("android.intent.action.RESPOND_VIA_MESSAGE", smsto), 0);
        assertEquals("android.permission.SEND_RESPOND_VIA_MESSAGE", respond.get(0).serviceInfo.permission);

        Intent compose = new Intent(Intent.ACTION_SENDTO, smsto);
        assertEquals(SmsAppActivity.class.getName(), pm.resolveActivity(compose, 0).activityInfo.name);
        // The activity finishes during setup and has already started the request that offers the
        // role back to the saved package.
        assertTrue(Robolectric.buildActivity(SmsAppActivity.class, compose).setup().get().isFinishing());
        assertEquals("com.example.messages",
            shadowOf(app).getNextStartedActivity().getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        Intent reply = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", smsto);
        assertEquals(RespondService.class.getName(), respond.get(0).serviceInfo.name);
        // The reply service does the same as the activity; it runs here directly, without a
        // delivery.
        Robolectric.buildIntentService(RespondService.class, reply).create().handleIntent();
        assertEquals("com.example.messages",
            shadowOf(app).getNextStartedActivity().getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void messagesAreKeptOnlyWhileTheRoleIsHeldAndNotNotifiedDuringTransfer() {
        // A single-part message: count 1, part 1.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
            .putExtra("pdus", new Object[] { smsPart(1, 1, "hi") }).putExtra("format", "3gpp");

        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.messages");
        // Each delivery gets a copy of the intent. While the other package is default, the
        // receiver starts no service and nothing is stored.
        assertNull(deliver(new Intent(sms)));

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // From here on a transfer is under way, so a message is stored but not notified.
        DefaultSmsHelper.beginToTransferSms("test");
        assertNotNull(deliver(new Intent(sms)));
        try (Cursor c = inbox("sms")) {
            // The count is 1 because only the delivery made while the role was held is stored.
            assertEquals(1, c.getCount());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
