/*
 * Feeds SamMObexSmsParser three chunks in order, a BEG marker, one SMS record and an END marker,
 * and checks that the store then holds one item with its text and number. marker() wraps a marker
 * name in 0xFD bytes, and string() writes one tagged text field. The record has no timestamp
 * field, which is the case under test.
 */
package com.lorritor.sammobexsms;

import static org.junit.Assert.assertEquals;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemStore;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The m-obex SMS records of a Samsung phone, between its BEG and END marker packets. */
@RunWith(RobolectricTestRunner.class)
public class SamMObexSmsParserTest {

    /** BEG or END marker: session 1, one record. */
    private static byte[] marker(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFD);
        // The marker comes to 1 + 13 + 3 + 6 = 23 bytes, which is why each marker call passes a
        // length of 23.
        out.writeBytes(("FDSAMMOBEXSMS" + name).getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[] { (byte) 0x91, 0, 0, 0, 1, (byte) 0xFD });
        return out.toByteArray();
    }

    /** An m-obex string field: tag, length (text + 3), two flag bytes, the text, a 0. */
    private static void string(ByteArrayOutputStream out, int tag, String text) {
        // The length byte is the text length plus 3, so "Call me" (7 characters) gives 10. A
        // single length byte keeps texts under 253 characters.
        out.writeBytes(new byte[] { (byte) 0x81, 0x01, 0x02, (byte) tag, 0, 0, 0, (byte) (text.length() + 3), 0, 0 });
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
        out.write(0);
    }

    @Test
    public void draftWithoutTimestampIsStored() {
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        sms.writeBytes(new byte[] { (byte) 0x81, 0x02, 0x02, 0x18, 0x02 });
        string(sms, 0x21, "Call me");
        string(sms, 0x06, "5551234");
        sms.writeBytes(new byte[] { (byte) 0x81, 0x02, 0x7F, 0x04, 0x00 });
        byte[] data = sms.toByteArray();

        SamMObexSmsParser parser = new SamMObexSmsParser();
        ItemStore store = new ItemStore();
        parser.prepare(null, 0, null);
        assertEquals(0, parser.sendBytes(0, marker("BEG"), 23, store, null));
        assertEquals(0, parser.sendBytes(0, data, data.length, store, null));
        assertEquals(0, parser.sendBytes(0, marker("END"), 23, store, null));
        assertEquals(1, store.size());
        // The text is read from item type 7, and the number from the first child of the type 3
        // field.
        assertEquals("Call me", store.getItem(0).itemsByType.get(7).get(0).value);
        assertEquals("5551234", ((ItemField) store.getItem(0).itemsByType.get(3).get(0).children.get(0)).value);
    }
}
