package com.lorritor.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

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
        assertEquals(0, parser.sendBytes(type, bytes, bytes.length, store, new ItemStore()));
        assertEquals(1, store.items.size());
        return (ItemRecord) store.items.get(0);
    }

    /** every value of the record, children included */
    private static String all(ItemRecord item) {
        StringBuilder out = new StringBuilder();
        for (ArrayList list : item.itemsByType.values()) {
            for (Object f : list) {
                out.append(((ItemField) f).value).append('|');
                for (Object c : ((ItemField) f).children) out.append(((ItemField) c).value).append('|');
            }
        }
        return out.toString();
    }

    private static String value(ItemRecord item, int code) {
        ArrayList list = item.itemsByType.get(code);
        return list == null ? null : ((ItemField) list.get(0)).value;
    }

    @Test
    public void vCard21FoldedAndQuotedPrintableLines() {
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
        assertEquals("20240102T085000Z", ((ItemField) alarm.children.get(0)).value);
        String mask = null;
        for (Object child : rule.children) {
            if (((ItemField) child).type == 212) mask = ((ItemField) child).value;
        }
        assertEquals("6", mask);                    // MO | TU
    }
}
