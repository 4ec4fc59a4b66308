package com.lorritor.sync;

import static com.lorritor.sync.Phone.CONNECT_FIELDS;
import static com.lorritor.sync.Phone.NONE;
import static com.lorritor.sync.Phone.bytesHeader;
import static com.lorritor.sync.Phone.headerData;
import static com.lorritor.sync.Phone.intHeader;
import static com.lorritor.sync.Phone.packet;
import static com.lorritor.sync.Phone.utf8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorritor.standin.SyncMLPhone;
import com.lorritor.syncml.WbxmlCodec;
import com.lorritor.xml.XmlDocument;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One request/response cycle per SyncML client, driven as its read thread drives it, with the
 * phone's side built from the OBEX and SyncML layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMLClientsTest {

    @Test
    public void wbxmlRoundTripKeepsUtf8AndVersion11() {
        SyncMLPhone phone = Phone.phone();
        phone.next(null);
        XmlDocument doc = phone.nextDocument(null);
        assertTrue(Phone.text(WbxmlCodec.decode(WbxmlCodec.encode(doc))).contains(Phone.VCARD));
        byte[] compact = WbxmlCodec.encodeCompact(doc);
        assertEquals(1, compact[0]);
        assertTrue(Phone.text(WbxmlCodec.decode(compact)).contains(Phone.VCARD));
    }

    /** Motorola and Samsung: the phone connects and PUTs, the app answers as OBEX server. */
    private void serverSession(SyncMLClient client, String profile, int replyVersion) {
        Phone.Items items = new Phone.Items();
        client.setContext(RuntimeEnvironment.getApplication());
        client.setListener(items);
        client.setTimeout(0);
        assertTrue(client.loadConfig(profile));

        assertTrue(client.handleConnectResponse(packet(0x80, CONNECT_FIELDS, bytesHeader(0x46, utf8("SYNCML-SYNC")))));
        byte[] connected = client.buildConnectRequest();
        assertEquals((byte) 0xA0, connected[0]);
        assertArrayEquals(new byte[] {0, 0, 0, 1}, headerData(connected, 7, 0xCB));

        SyncMLPhone phone = Phone.phone();
        byte[] reply = null;
        for (byte[] message = phone.next(null); message != null; message = phone.next(reply)) {
            client.reset();
            int half = message.length / 2;
            byte[] first = new byte[half];
            byte[] rest = new byte[message.length - half];
            System.arraycopy(message, 0, first, 0, half);
            System.arraycopy(message, half, rest, 0, rest.length);
            assertTrue(client.handleGetObjectResponse(packet(0x02, NONE, intHeader(0xCB, 1), bytesHeader(0x48, first))));
            assertFalse(client.isLastChunk());
            assertEquals((byte) 0x90, client.buildGetObjectRequest((byte) 0x10)[0]);
            assertTrue(client.handleGetObjectResponse(packet(0x82, NONE, intHeader(0xCB, 1), bytesHeader(0x49, rest))));
            assertTrue(client.isLastChunk());
            assertEquals((byte) 0xA0, client.buildGetObjectRequest((byte) 0x20)[0]);

            reply = client.processIncoming(client.collectData());
            assertNotNull(reply);
            assertEquals(replyVersion, reply[0]);
            client.setPutData(reply);
            assertTrue(client.handlePutObjectResponse(packet(0x83, NONE, intHeader(0xCB, 1))));
            byte[] answer = client.nextPutObjectChunk();
            assertEquals((byte) 0xA0, answer[0]);
            assertNotNull(WbxmlCodec.decode(headerData(answer, 3, 0x49)));
        }
        assertTrue(client.isSyncComplete());
        assertEquals(Collections.singletonList(Phone.VCARD), items.received);
        assertTrue(client.handleDisconnectResponse(packet(0x81, NONE, intHeader(0xCB, 1))));
    }

    @Test
    public void motorolaClientAnswersThePhonesRequests() {
        serverSession(new SyncMLClient(), "motorola_phonebook", 2);
    }

    @Test
    public void samsungClientAnswersInWbxml11() {
        serverSession(new SyncMLObexClient(), "samsung_phonebook", 1);
    }

    /** Nokia: the app is the OBEX client; it GETs the phone's messages and PUTs its replies. */
    private String clientSession(SyncMLClient2 client, String profile) {
        Phone.Items items = new Phone.Items();
        client.setContext(RuntimeEnvironment.getApplication());
        client.setListener(items);
        assertTrue(client.loadConfig(profile));

        byte[] connect = client.getConnectStream();
        assertEquals((byte) 0x80, connect[0]);
        assertArrayEquals(utf8("SYNCML-SYNC"), headerData(connect, 7, 0x46));
        assertTrue(client.setConnectResponseStream(packet(0xA0, CONNECT_FIELDS, intHeader(0xCB, 7))));
        byte[] select = client.getSelectServiceStream();
        assertArrayEquals(new byte[] {0, 0, 0, 7}, headerData(select, 3, 0xCB));
        assertNotNull(headerData(select, 3, 0x49));
        assertTrue(client.setSelectServiceResponseStream(packet(0xA0, NONE)));

        StringBuilder replies = new StringBuilder();
        SyncMLPhone phone = Phone.phone();
        byte[] reply = null;
        for (byte[] message = phone.next(null); message != null; message = phone.next(reply)) {
            client.startGetObject();
            assertEquals((byte) 0x83, client.getGetObjectStream()[0]);
            assertTrue(client.setGetObjectResponseStream(packet(0xA0, NONE, bytesHeader(0x49, message))));
            assertTrue(client.isComplete());
            reply = client.processSyncML(client.collectResponseData());
            assertNotNull(reply);
            replies.append(Phone.text(WbxmlCodec.decode(reply)));
            client.startPutObject(reply);
            byte[] put = client.getPutObjectStream();
            assertEquals((byte) 0x82, put[0]);
            assertArrayEquals(reply, headerData(put, 3, 0x49));
            assertTrue(client.setPutObjectResponseStream(packet(0xA0, NONE)));
        }
        assertTrue(client.isFinished());
        assertEquals(Collections.singletonList(Phone.VCARD), items.received);
        assertEquals((byte) 0x81, client.getDisconnectStream()[0]);
        return replies.toString();
    }

    @Test
    public void nokiaClientFetchesAndAnswers() {
        String replies = clientSession(new SyncMLClient2(), "nokia_phonebook_1");
        assertTrue(replies, replies.contains("<Last>"));
    }

    @Test
    public void sneClientAlertCarriesOnlyNext() {
        String replies = clientSession(new SyncMLSneClient(), "nokia_sne_phonebook");
        assertTrue(replies, replies.contains("<Next>"));
        assertFalse(replies, replies.contains("<Last>"));
    }
}
