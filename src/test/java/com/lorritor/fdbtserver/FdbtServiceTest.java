/*
 * Drives FdbtService end to end under Robolectric as a remote client would. Setup lets the
 * launcher activity start the service, waits for its accept thread, and attaches a shadow RFCOMM
 * socket whose input feeder and output sink stand in for the other phone. Each test seeds the
 * platform content providers and then speaks OBEX. fetch sends CONNECT, repeats GET while the
 * server answers Continue, then sends DISCONNECT. send writes one packet and parses its reply into
 * code, body and appParam, which are shared state rewritten by every call.
 */
package com.lorritor.fdbtserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.lorritor.providers.DeviceProviders;
import com.lorritor.ui.LoaderActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The OBEX server as another phone running this app meets it: the launcher starts the service, a
 * client connects over RFCOMM and speaks OBEX on the socket's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbtServiceTest {

    /* The target the server expects in a CONNECT */
    private static final byte[] TARGET = { 0x66, 0x75, 0x74, 0x75, 0x72, 0x65, 0x64, 0x69, 0x61, 0x6C, 0x2E,
            0x20, 0x6F, 0x62, 0x65, 0x78 };

    /**
     * Kept so that connect() can reach the running service again after each reconnect.
     */
    private ServiceController<FdbtService> controller;
    private OutputStream toServer;
    private DataInputStream fromServer;
    /* The last response: code, then its headers' Body/End-of-Body bytes and Application Parameters */
    private int code;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private byte[] appParam;

    @Before
    public void startServiceAndConnectSocket() throws Exception {
        DeviceProviders.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The launcher starts the service; Android runs it.
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        Intent started = shadowOf(loader).getNextStartedService();
        assertEquals(FdbtService.class.getName(), started.getComponent().getClassName());
        // The service is created and then given one start command with flags 0 and start id 1,
        // from the intent the launcher actually sent.
        controller = Robolectric.buildService(FdbtService.class, started).create().startCommand(0, 1);
        connect();
    }

    /** Waits until the server listens on a new accept thread, and connects a client socket to it. */
    private void connect() throws Exception {
        FdbtService service = controller.get();
        // The previous thread is remembered so that after a disconnect the loop waits for a fresh
        // accept thread, not the finished one.
        Thread previous = service.acceptThread;
        // Polls at most 500 times at 10 ms each, about five seconds, and idles the main looper on
        // every pass so that work posted to it runs.
        for (int i = 0; i < 500 && (service.acceptThread == null || service.acceptThread == previous); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // What toServer writes is what the server socket reads, and fromServer reads what the
        // server writes.
        BluetoothSocket socket = shadowOf(service.serverSocket)
                .deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        toServer = shadowOf(socket).getInputStreamFeeder();
        fromServer = new DataInputStream(shadowOf(socket).getOutputStreamSink());
    }

    @Test
    public void servesThisDevicesContactsEventsAndSms() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.putNull("account_type");
        long contact = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
        insertData(resolver, contact, StructuredName.CONTENT_ITEM_TYPE, "Ada Lovelace");
        insertData(resolver, contact, Phone.CONTENT_ITEM_TYPE, "555-0100");
        values = new ContentValues();
        values.put("title", "Engine trial");
        values.put("dtstart", 1700000000000L);
        values.put("eventTimezone", "UTC");
        resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        values = new ContentValues();
        values.put("address", "+15550100");
        // longer than a packet: it comes in Continue responses
        String text = "See you at noon. " + "-".repeat(400);
        values.put("body", text);
        values.put("date", 1700000000000L);
        resolver.insert(Uri.parse("content://sms/inbox"), values);

        assertTrue(fetch("x-bt/phonebook").contains("Ada Lovelace"));
        // Skips a tag byte and a length byte and reads a two-byte big-endian count, which must be
        // 1 for the single contact inserted above.
        assertEquals(1, ((appParam[2] & 0xFF) << 8) | (appParam[3] & 0xFF));
        assertTrue(body.toString("UTF-8").contains("555-0100"));
        // The reading phone opens a connection per data type: the server listens again.
        toServer.close();
        connect();
        assertEquals("Engine trial", new JSONObject(fetch("x-bt/calendar")).getString("title"));
        JSONObject sms = new JSONObject(fetch("x-bt/sms"));
        // The SMS text is more than 400 characters, so it must arrive whole after being joined
        // from several Continue responses.
        assertEquals(text, sms.getString("7"));
        assertEquals(1, sms.getInt("2"));
    }

    @Test
    public void servesAnAlarmWithTheDefaultSound() throws Exception {
        ContentValues values = new ContentValues();
        values.put("hour", 6);
        values.put("minutes", 45);
        values.put("daysofweek", 31);
        values.put("message", "Wake up");
        values.putNull("alert");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.htc.android.alarmclock/alarm"), values);

        JSONObject alarm = new JSONObject(fetch("x-bt/alarm"));
        assertEquals("6|45|31|Wake up", alarm.getString("hour") + "|" + alarm.getString("minutes") + "|"
                + alarm.getString("daysofweek") + "|" + alarm.getString("message"));
    }

    @Test
    public void refusesAGetThatNamesAnotherObject() throws Exception {
        // The CONNECT fields are version 0x10, flags 0 and a maximum packet of 0x0100, which is
        // 256 bytes. That limit is why long bodies come back in several responses.
        send(0x80, new byte[] { 0x10, 0x00, 0x01, 0x00 }, header(0x46, TARGET));
        assertEquals(0xA0, code);
        // Besides the Type header, this GET carries a Name header (0x01), which the server has to
        // refuse.
        byte[] get = concat(header(0x01, "pb.vcf\0".getBytes("UTF-16BE")),
                header(0x42, "x-bt/phonebook\0".getBytes("US-ASCII")));
        // The length goes in as a high byte of 0 and a low byte, which holds only while the packet
        // stays under 256 bytes.
        toServer.write(concat(new byte[] { (byte) 0x83, 0, (byte) (3 + get.length) }, get));
        toServer.flush();
        // the server answers, and refuses: it does not die without a reply
        for (int i = 0; i < 300 && fromServer.available() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue("no reply", fromServer.available() > 0);
        assertEquals(0xC6, fromServer.readUnsignedByte());
    }

    /** CONNECT, GET the type (following Continue responses) and DISCONNECT; returns the body. */
    private String fetch(String type) throws IOException {
        send(0x80, new byte[] { 0x10, 0x00, 0x01, 0x00 }, header(0x46, TARGET));
        assertEquals(0xA0, code);
        body.reset();
        byte[] typeHeader = header(0x42, (type + "\0").getBytes("US-ASCII"));
        // The same Type header is resent while the code is 0x90 (Continue), and the loop ends on
        // anything else, which must be 0xA0 (Success).
        do {
            send(0x83, new byte[0], typeHeader);
        } while (code == 0x90);
        assertEquals(0xA0, code);
        send(0x81, new byte[0], new byte[0]);
        return body.toString("UTF-8");
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static byte[] header(int id, byte[] value) {
        // copyOf pads the 3-byte prefix with zeros to the full header length before the value is
        // copied in. The length's high byte is always 0, so a value must stay under 253 bytes.
        byte[] header = Arrays.copyOf(new byte[] { (byte) id, 0, (byte) (value.length + 3) }, value.length + 3);
        System.arraycopy(value, 0, header, 3, value.length);
        return header;
    }

    private void send(int opcode, byte[] fields, byte[] headers) throws IOException {
        int length = 3 + fields.length + headers.length;
        toServer.write(new byte[] { (byte) opcode, (byte) (length >> 8), (byte) length });
        toServer.write(fields);
        toServer.write(headers);
        toServer.flush();
        code = fromServer.readUnsignedByte();
        // The announced length includes the 3 bytes already consumed for the code and the length.
        byte[] response = new byte[fromServer.readUnsignedShort() - 3];
        fromServer.readFully(response);
        // A CONNECT reply carries 4 bytes of version, flags and maximum packet size before its
        // headers, so parsing starts past them.
        for (int pos = opcode == 0x80 ? 4 : 0; pos < response.length;) {
            int id = response[pos] & 0xFF;
            // The top two bits of the header ID choose its size. 0xC0 means a 4-byte value, 5
            // bytes in all, and 0x80 means a 1-byte value, 2 in all. Otherwise a two-byte length
            // follows that counts the ID and itself, so a 0x48 header of length 8 carries 5 body
            // bytes.
            int size = (id & 0xC0) == 0xC0 ? 5 : (id & 0xC0) == 0x80 ? 2
                    : ((response[pos + 1] & 0xFF) << 8) | (response[pos + 2] & 0xFF);
            if (id == 0x48 || id == 0x49) {
                body.write(response, pos + 3, size - 3);
            } else if (id == 0x4C) {
                // Each Application Parameters header replaces the previous one, so the last in a
                // response wins. Only its value is kept.
                appParam = Arrays.copyOfRange(response, pos + 3, pos + size);
            }
            pos += size;
        }
    }


    /**
     * data1 holds the name for a StructuredName row and the number for a Phone row.
     */
    private static void insertData(ContentResolver resolver, long rawContact, String mimeType, String value) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawContact);
        values.put("mimetype", mimeType);
        values.put("data1", value);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
