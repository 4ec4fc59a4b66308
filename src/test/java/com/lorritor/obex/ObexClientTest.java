package com.lorritor.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorritor.BaseThread;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OBEX GET session the OBEX read threads run: connect, GET until the final answer, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class ObexClientTest {

    private static final byte[] CONNECT_ANSWER = {
            (byte) 0xA0, 0x00, 0x0C, 0x10, 0x00, 0x04, 0x00, (byte) 0xCB, 0x00, 0x00, 0x00, 0x07 };

    /** Collects what the client hands on, as the parse thread does. */
    static class Collector extends BaseThread {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public void onData(byte[] data) {
            bytes.write(data, 0, data.length);
        }
    }

    @Test
    public void getSessionCarriesConnectionIdAndHandsOnBodies() {
        Collector sink = new Collector();
        ObexClient client = new NoBodyRequest();
        client.setCallback(sink);

        // version 1.0, max packet 2048, an empty Target header
        assertArrayEquals(new byte[] { (byte) 0x80, 0x00, 0x0A, 0x10, 0x00, 0x08, 0x00, 0x46, 0x00, 0x03 },
                client.buildConnectRequest());

        assertTrue(client.parseConnectResponse(CONNECT_ANSWER));
        assertEquals((byte) 0xA0, client.getResponseCode());
        assertTrue(client.buildPutRequest());

        byte[] get = client.buildGetObjectRequest();
        assertEquals((byte) 0x83, get[0]);
        assertArrayEquals(new byte[] { (byte) 0xCB, 0, 0, 0, 7 }, java.util.Arrays.copyOfRange(get, 3, 8));

        // continue with a body, then final with the end of body
        assertTrue(client.parseGetObjectResponse(new byte[] {
                (byte) 0x90, 0x00, 0x08, 0x48, 0x00, 0x05, 'a', 'b' }));
        assertFalse(client.isLastPacket());
        byte[] next = client.buildGetObjectRequest();
        assertArrayEquals(new byte[] { (byte) 0x83, 0x00, 0x08, (byte) 0xCB, 0, 0, 0, 7 }, next);
        assertTrue(client.parseGetObjectResponse(new byte[] {
                (byte) 0xA0, 0x00, 0x07, 0x49, 0x00, 0x04, 'c' }));
        assertTrue(client.isLastPacket());
        assertEquals("abc", sink.bytes.toString());

        byte[] disconnect = client.buildDisconnectRequest();
        assertEquals((byte) 0x81, disconnect[0]);
    }

    @Test
    public void errorAnswersAreRefused() {
        ObexClient client = new NoBodyRequest();
        client.setCallback(new Collector());
        assertTrue(client.parseConnectResponse(CONNECT_ANSWER));
        client.buildPutRequest();
        // 0xC4 Not Found
        assertFalse(client.parseGetObjectResponse(new byte[] { (byte) 0xC4, 0x00, 0x03 }));
        // a connect refused by the phone
        assertFalse(new ConnectPacket().parseConnectHeader(new byte[] {
                (byte) 0xC3, 0x00, 0x07, 0x10, 0x00, 0x04, 0x00 }));
    }

    @Test(timeout = 10000)
    public void oneByteHeadersAreSteppedOver() {
        Collector sink = new Collector();
        ObexClient client = new NoBodyRequest();
        client.setCallback(sink);
        assertTrue(client.parseConnectResponse(CONNECT_ANSWER));
        client.buildPutRequest();
        // a Session-Sequence-Number header (0x93, one value byte) before the end of body
        assertTrue(client.parseGetObjectResponse(new byte[] {
                (byte) 0xA0, 0x00, 0x09, (byte) 0x93, 0x01, 0x49, 0x00, 0x04, 'x' }));
        assertEquals("x", sink.bytes.toString());
        // the same header in a GET request
        ObexPacket request = new ObexPacket();
        assertTrue(request.parseRequest(new byte[] {
                (byte) 0x83, 0x00, 0x0A, (byte) 0x93, 0x01, (byte) 0xCB, 0, 0, 0, 7 }, 0));
        assertEquals(7, ((IntegerHeader) request.findHeader((byte) 0xCB)).getValue());
    }
}
