package com.lorritor.atparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The joining of the parts of long messages that the Samsung AT SMS read lists (+CMGL in PDU mode):
 * box (2), sender (3), concatenation reference, part and parts (999001-999003), text (7).
 */
public class SamSmsCombineTest {

    @Before
    @After
    public void dropPendingParts() {
        ItemCombiner.items.clear();
    }

    private static ItemRecord part(String sender, int part, int parts, String text) {
        ItemRecord r = new ItemRecord();
        r.addIntField(2, 0);
        r.addStringField(3, sender);
        r.addIntField(999001, 0x42);
        r.addIntField(999002, part);
        r.addIntField(999003, parts);
        r.addStringField(7, text);
        return r;
    }

    @Test
    public void messagesUnderOneReferenceAreJoinedPerSenderAndPartCount() {
        // the 8-bit reference is the sender's own counter, so unrelated messages can share it
        ItemStore store = new ItemStore();
        store.addItem(part("5551234", 1, 2, "Hello "));
        store.addItem(part("5551234", 2, 2, "there"));
        store.addItem(part("5551234", 1, 3, "See "));
        store.addItem(part("5556789", 1, 2, "Call "));
        store.addItem(part("5551234", 2, 3, "you "));
        store.addItem(part("5556789", 2, 2, "me"));
        store.addItem(part("5551234", 3, 3, "soon"));

        assertTrue(new Csam_sms_combine().combine(store));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < store.size(); i++) {
            texts.add(store.getItem(i).itemsByType.get(3).get(0).value + ": " + store.getItem(i).itemsByType.get(7).get(0).value);
        }
        Collections.sort(texts);
        assertEquals(List.of("5551234: Hello there", "5551234: See you soon", "5556789: Call me"), texts);
        assertTrue(ItemCombiner.items.isEmpty());
    }
}
