package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.lorritor.data.ItemSerializer;
import com.lorritor.providers.DeviceProviders;
import com.lorritor.standin.AndroidPhone;
import com.lorritor.standin.OldPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Transfer from another Android phone running this app: the stand-in phone serves with the app's
 * own OBEX server (AndroidPhone), reading this host's providers.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidTransferTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
        AndroidPhone.clear();
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * The query's CONNECT carries the server's target and is accepted; the read thread's
     * (obex/MimeRequest) carries the blanked, empty target, so the server refuses it (0xC6) for
     * contacts and events alike, and each row on the transfer screen offers a retry.
     */
    @Test
    public void contactsAndEventsReadFromAnAndroidPhoneAreRefusedForTheBlankTarget() throws Exception {
        ContentValues values = new ContentValues();
        values.putNull("account_type");
        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put("title", "Engine trial");
        values.put("dtstart", 1700000000000L);
        values.put("eventTimezone", "UTC");
        resolver.insert(CalendarContract.Events.CONTENT_URI, values);

        ReadWriteDataActivity screen = TransferTest.transfer(
                OldPhone.androidPhone("One", "00:11:22:33:44:77", "HTC", "HTC One"), 0, 1);

        Until.holds(() -> screen.moduleList.stream().allMatch(row -> "retry".equals(row.get("button"))), 60);
        // CONNECT, GET x-bt/info, DISCONNECT of the query; then one refused CONNECT per data type
        assertEquals(List.of(0xA0, 0xA0, 0xA0, 0xC6, 0xC6), AndroidPhone.answers);
        assertEquals(2, screen.moduleList.size());
        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI));
    }

    @Test
    public void contactPhotosOfOneLengthAreStoredApart() {
        // the read's parser stores each contact's photo (data15) in a file of its own, many within
        // one millisecond
        android.content.Context context = RuntimeEnvironment.getApplication();
        List<String> names = new java.util.ArrayList<String>();
        for (char c = 'a'; c <= 'z'; c++) {
            names.add(ItemSerializer.writeString(context, "photo " + c));
        }
        for (char c = 'a'; c <= 'z'; c++) {
            assertEquals("photo " + c, ItemSerializer.readString(context, names.get(c - 'a')));
        }
    }
}
