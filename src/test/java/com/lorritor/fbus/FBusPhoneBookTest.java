/*
 * Builds a phonebook entry payload by hand and checks that FBusPhoneBook.sendBytes refuses it when
 * the end of its only item has been cut off. entry() lays out a fixed head followed by the items,
 * and name() builds one item holding UTF-16BE text. The test first loads the phonebook field table
 * through prepare and only then feeds the shortened frame, so the refusal comes from the length
 * check and not from a missing table.
 */
package com.lorritor.fbus;

import static org.junit.Assert.assertEquals;

import com.lorritor.data.ItemStore;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Nokia phonebook entry reply (Phonet) whose items overrun the frame, parsed with the field
 * table of the FBusConfig.xml asset (whole entries are read in FBusTransferTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FBusPhoneBookTest {

    private static byte[] entry(byte[]... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The head is 28 bytes and all of it stays zero except byte 19 and byte 27, which holds
        // the item count.
        byte[] head = new byte[28];
        head[19] = 5;                 // entry location
        head[27] = (byte) items.length;
        out.write(head, 0, head.length);
        for (byte[] item : items) {
            out.write(item, 0, item.length);
        }
        return out.toByteArray();
    }

    private static byte[] name(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_16BE);
        // An item is a 6-byte header plus the text. For "Alice" the text is 10 bytes, so b[3] is
        // 16 and b[5] is 10. Both lengths are single bytes, so an item must stay under 256 bytes.
        byte[] b = new byte[6 + t.length];
        b[0] = 0x07;
        b[3] = (byte) b.length;
        b[5] = (byte) t.length;
        System.arraycopy(t, 0, b, 6, t.length);
        return b;
    }

    @Test
    public void frameWhoseItemsOverrunThePayloadIsRefused() {
        FBusPhoneBook parser = new FBusPhoneBook();
        assertEquals(0, parser.prepare(RuntimeEnvironment.getApplication(), 0, "nokia_fbus_pb"));

        byte[] data = entry(name("Alice"));
        // One 16-byte item gives a 44-byte entry, and cutting 2 bytes leaves 42, so the item's
        // declared length of 16 reaches two bytes past the end.
        byte[] cut = java.util.Arrays.copyOf(data, data.length - 2);
        assertEquals(1, parser.sendBytes(0, cut, cut.length, new ItemStore(), null));
    }
}
