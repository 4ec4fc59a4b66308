package com.lorritor.sync;

import static com.lorritor.sync.Phone.CONNECT_FIELDS;
import static com.lorritor.sync.Phone.NONE;
import static com.lorritor.sync.Phone.headerData;
import static com.lorritor.sync.Phone.intHeader;
import static com.lorritor.sync.Phone.packet;
import static com.lorritor.sync.Phone.utf8;
import static com.lorritor.standin.SyncMLPhone.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorritor.standin.SyncMLPhone;
import com.lorritor.syncml.WbxmlCodec;
import com.lorritor.xml.XmlDocument;

import java.io.ByteArrayOutputStream;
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
        // The first WBXML byte is the version, and 0x01 encodes version 1.1.
        assertEquals(1, compact[0]);
        assertTrue(Phone.text(WbxmlCodec.decode(compact)).contains(Phone.VCARD));
    }

    /** Nokia: the app is the OBEX client; it GETs the phone's messages and PUTs its replies. */
    private String clientSession(SyncMLClient2 client, String profile) {
        Phone.Items items = new Phone.Items();
        client.setContext(RuntimeEnvironment.getApplication());
        client.setListener(items);
        assertTrue(client.loadConfig(profile));

        byte[] connect = client.getConnectStream();
        assertEquals((byte) 0x80, connect[0]);
        // A CONNECT (0x80) has 4 bytes of version, flags and maximum length after the opcode and
        // length bytes, so its headers start at offset 7; the Target header (0x46) must name the
        // SyncML sync service.
        assertArrayEquals(utf8("SYNCML-SYNC"), headerData(connect, 7, 0x46));
        // The phone accepts (0xA0) and assigns connection id 7 in header 0xCB; the select packet
        // must carry it back as four big-endian bytes.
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
            assertTrue(client.setGetObjectResponseStream(packet(0xA0, NONE, bytes(0x49, message))));
            assertTrue(client.isComplete());
            reply = client.processSyncML(client.collectResponseData());
            assertNotNull(reply);
            replies.append(Phone.text(WbxmlCodec.decode(reply)));
            // The reply must reach the phone as a single final PUT (0x82) whose end-of-body header
            // holds exactly the encoded reply.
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

    /** The phone takes 256-byte packets: a longer reply goes in PUTs that fit; the disconnect names the service. */
    @Test
    public void nokiaClientPutsWithinThePhonesPacketSizeAndDisconnectsFromTheTarget() {
        SyncMLClient2 client = new SyncMLClient2();
        client.setContext(RuntimeEnvironment.getApplication());
        assertTrue(client.loadConfig("nokia_phonebook_1"));
        client.getConnectStream();
        // The maximum packet length 0x0100 = 256 bytes in the connect response limits every PUT
        // that follows.
        assertTrue(client.setConnectResponseStream(packet(0xA0, new byte[] {0x10, 0x00, 0x01, 0x00}, intHeader(0xCB, 7))));
        // Enough copies of the vCard to pass 1000 characters: with a 120-character vCard, 1000 /
        // 120 + 1 = 9 copies, which is 1080 characters and several packets' worth.
        byte[] reply = utf8(Phone.VCARD.repeat(1000 / Phone.VCARD.length() + 1));
        client.startPutObject(reply);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (byte[] put = client.getPutObjectStream(); ; put = client.getPutObjectStream()) {
            assertTrue("packet of " + put.length, put.length <= 256);
            // Non-final PUTs carry a body header (0x48) and the final one (0x82) an end-of-body
            // header (0x49); joined in order, their contents must rebuild the reply.
            byte[] body = put[0] == (byte) 0x82 ? headerData(put, 3, 0x49) : headerData(put, 3, 0x48);
            sent.write(body, 0, body.length);
            if (put[0] == (byte) 0x82) break;
            // Each non-final PUT is answered with Continue (0x90) before the client builds the
            // next one.
            assertTrue(client.setPutObjectResponseStream(packet(0x90, NONE)));
        }
        assertArrayEquals(reply, sent.toByteArray());
        assertArrayEquals(utf8("SYNCML-SYNC"), headerData(client.getDisconnectStream(), 3, 0x46));
    }

    @Test
    public void sneClientAlertCarriesOnlyNext() {
        String replies = clientSession(new SyncMLSneClient(), "nokia_sne_phonebook");
        assertTrue(replies, replies.contains("<Next>"));
        assertFalse(replies, replies.contains("<Last>"));
    }
}
