/*
 * Checks VxxParser on vCard, vCalendar and vMessage text: parse() sends one whole item at once,
 * and feed() sends bytes in fixed-size chunks, both after prepare() with the app context and type
 * 0, 1 or 2. Results are read back from an ItemStore as ItemRecord objects whose fields are
 * grouped by numeric type code in itemsByType, each ItemField holding a value and child fields.
 * Every prepare and sendBytes call is expected to return 0.
 */
package com.lorritor.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** vCard and vCalendar text through the parser that ParseThread creates (DmiOperations). */
@RunWith(RobolectricTestRunner.class)
public class VxxParserTest {

    private ItemRecord parse(int type, String text) {
        VxxParser parser = new VxxParser();
        assertEquals(0, parser.prepare(RuntimeEnvironment.getApplication(), type, "default"));
        ItemStore store = new ItemStore();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The second ItemStore passed to sendBytes is never checked; the first must end up holding
        // exactly one record.
        assertEquals(0, parser.sendBytes(type, bytes, bytes.length, store, new ItemStore()));
        assertEquals(1, store.items.size());
        return (ItemRecord) store.items.get(0);
    }

    /** sends the bytes in chunks of the given size, as a read thread hands them on */
    private ItemStore feed(int type, byte[] bytes, int chunk) {
        VxxParser parser = new VxxParser();
        assertEquals(0, parser.prepare(RuntimeEnvironment.getApplication(), type, "default"));
        ItemStore store = new ItemStore();
        // Worked example: 100 bytes in chunks of 37 go as 37, 37 and 26, the last n being whatever
        // is left.
        for (int at = 0; at < bytes.length; at += chunk) {
            int n = Math.min(chunk, bytes.length - at);
            // Each call gets a new array holding only this chunk, so text cut at a chunk edge can
            // only be joined from what the parser kept from earlier calls.
            assertEquals(0, parser.sendBytes(type, Arrays.copyOfRange(bytes, at, at + n), n, store, new ItemStore()));
        }
        return store;
    }

    /** every value of the record, children included */
    private static String all(ItemRecord item) {
        StringBuilder out = new StringBuilder();
        for (ArrayList list : item.itemsByType.values()) {
            for (Object f : list) {
                // A '|' follows every value, so an expected string ending in '|' has to match up
                // to the end of a value; the tests use contains, so the order in which itemsByType
                // yields its lists does not matter.
                out.append(((ItemField) f).value).append('|');
                for (Object c : ((ItemField) f).children) out.append(((ItemField) c).value).append('|');
            }
        }
        return out.toString();
    }

    private static String value(ItemRecord item, int code) {
        ArrayList list = item.itemsByType.get(code);
        // Returns only the first field of a code, and null when the record has none.
        return list == null ? null : ((ItemField) list.get(0)).value;
    }

    @Test
    public void vCard21FoldedAndQuotedPrintableLines() {
        // The '=' ending the N line is a quoted-printable soft break, so J= and =C3=BCrgen join
        // into one encoded given name; the TEL line is folded, its next line starting with a
        // space, and unfolds to +49 1701234567.
        ItemRecord item = parse(0, "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:M=C3=BCller;J=\r\n=C3=BCrgen\r\n"
                + "TEL;CELL:+49 170\r\n 1234567\r\n"
                + "NOTE:one\\;two\r\n"
                + "END:VCARD\r\n");
        String values = all(item);
        for (String expected : new String[] {"Müller|", "Jürgen|", "+49 1701234567|", "one;two|"}) {
            assertTrue(values, values.contains(expected));
        }
    }

    @Test
    public void vCard30EscapesAndTypeLists() {
        ItemRecord item = parse(0, "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\n"
                + "TEL;TYPE=WORK,VOICE:555\r\nNOTE:a\\, b\\nc\r\nEND:VCARD\r\n");
        assertEquals("555", value(item, 0x65));    // code of "TEL;VOICE;WORK"
        // \, and \n are the escapes for a comma and a line break.
        assertTrue(all(item), all(item).contains("a, b\nc|"));
    }

    @Test
    public void repeatingEventWithAlarm() {
        ItemRecord item = parse(1, "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n"
                + "SUMMARY:Standup\r\nDTSTART:20240102T090000Z\r\nDTEND:20240102T091500Z\r\n"
                + "RRULE:W1 MO TU #0\r\nAALARM:20240102T085000Z;;0;\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n");
        assertEquals("0", value(item, 1));          // an event, not a to-do
        assertEquals("Standup", value(item, 11));
        assertEquals("20240102T090000Z", value(item, 101));
        ItemField rule = (ItemField) item.itemsByType.get(211).get(0);
        assertEquals("2", rule.value);              // weekly
        ItemField alarm = (ItemField) item.itemsByType.get(201).get(0);
        // The alarm time is stored as the alarm field's first child, not as the field's value.
        assertEquals("20240102T085000Z", ((ItemField) alarm.children.get(0)).value);
        String mask = null;
        for (Object child : rule.children) {
            // If several children of type 212 were present, the last one would win.
            if (((ItemField) child).type == 212) mask = ((ItemField) child).value;
        }
        assertEquals("6", mask);                    // MO | TU
    }

    @Test
    public void weeklyRuleWithIntervalOnly() {
        ItemRecord item = parse(1, "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n"
                + "SUMMARY:Review\r\nDTSTART:20240105T140000Z\r\nRRULE:W2\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n");
        ItemField rule = (ItemField) item.itemsByType.get(211).get(0);
        assertEquals("2", rule.value);              // weekly
        String interval = null;
        for (Object child : rule.children) {
            // The interval comes from the number after W in W2; this rule gives no weekday list.
            if (((ItemField) child).type == 0xd5) interval = ((ItemField) child).value;
        }
        assertEquals("2", interval);                // every second week
    }

    @Test
    public void calendarSplitAcrossChunks() {
        byte[] bytes = ("BEGIN:VCALENDAR\r\nVERSION:1.0\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Dentist\r\nDTSTART:20240110T080000Z\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Lunch\r\nDTSTART:20240111T120000Z\r\nEND:VEVENT\r\n"
                + "END:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8);
        // 20: the first chunk holds only the header; 50: it ends inside the first VEVENT
        for (int chunk : new int[] {20, 50}) {
            // feed() makes a new parser for each chunk size, so the two runs share no state.
            ItemStore store = feed(1, bytes, chunk);
            assertEquals("chunk " + chunk, 2, store.items.size());
            assertEquals("Dentist", value((ItemRecord) store.items.get(0), 11));
            assertEquals("Lunch", value((ItemRecord) store.items.get(1), 11));
        }
    }

    @Test
    public void vMessagesSplitAcrossChunks() {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            text.append("BEGIN:VMSG\r\nVERSION:1.1\r\nX-IRMC-STATUS:READ\r\nX-IRMC-BOX:INBOX\r\n"
                    + "BEGIN:VCARD\r\nVERSION:2.1\r\nTEL:+4917012345" + i + "\r\nEND:VCARD\r\n"
                    + "BEGIN:VENV\r\nBEGIN:VBODY\r\nDate:31.01.2011 09:05:0" + i + "\r\n"
                    + "Message " + i + "\r\nEND:VBODY\r\nEND:VENV\r\nEND:VMSG\r\n");
        }
        // phones send vMessages as UTF-16LE; 37 is odd, so chunks end inside a character
        ItemStore store = feed(2, text.toString().getBytes(StandardCharsets.UTF_16LE), 37);
        // All three messages are expected, even though chunk edges fall inside characters.
        assertEquals(3, store.items.size());
        for (int i = 0; i < 3; i++) {
            // Code 7 holds the body; startsWith shows that the Date line before the text is not
            // part of the value, while allowing anything the parser keeps after it.
            String body = value((ItemRecord) store.items.get(i), 7);
            assertTrue(body, body.startsWith("Message " + (i + 1)));
        }
    }
}
