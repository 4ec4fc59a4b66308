package com.lorritor.atparser.sms.pdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * GSM 03.40 PDUs as the AT (+CMGL) and Nokia OBEX SMS parsers hand them over: SMSC address first.
 */
public class SmsPduTest {

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void sevenBitDeliverWithEscapesAndTimeZone() {
        SmsPdu pdu = SmsPdu.fromBytes(hex(
                "07911326040000F0040C9194711032547600004230514103508010C8329BFD066D50F7B79C4DDEA442"));
        assertEquals("+491701234567", pdu.getNumber());
        assertEquals("Hello {world}!", pdu.getBody());
        // 2024-03-15 14:30:05 at +02:00
        assertEquals(1710505805000L, pdu.getTimestamp());
        assertNull(pdu.getDetail());
    }

    @Test
    public void concatenatedPartsGiveSegmentInfo() {
        // 7-bit part 2 of 3, 8-bit reference 0x42: the header and its fill bits are skipped
        SmsPdu seven = SmsPdu.fromBytes(hex(
                "07911326040000F0440C919471103254760000423051410350000F050003420302E061391D44BFBF01"));
        assertEquals("part two", seven.getBody());
        assertEquals(0x42, seven.getDetail().segmentInfo.reference);
        assertEquals(3, seven.getDetail().segmentInfo.total);
        assertEquals(2, seven.getDetail().segmentInfo.current);

        // UCS2 SUBMIT, part 1 of 2, 16-bit reference 0x1234, no SMSC given
        SmsPdu ucs2 = SmsPdu.fromBytes(hex(
                "0051000A8160214365870008AA1306080412340201041F04400438043204350442"));
        assertEquals("0612345678", ucs2.getNumber());
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", ucs2.getBody());
        assertEquals(0, ucs2.getTimestamp());
        assertEquals(0x1234, ucs2.getDetail().segmentInfo.reference);
        assertEquals(2, ucs2.getDetail().segmentInfo.total);
        assertEquals(1, ucs2.getDetail().segmentInfo.current);
    }

    @Test
    public void sevenBitHeaderWhoseSeptetsHoldAnEscapeKeepsTheFirstCharacter() {
        // part 1 of 9, reference 0xB0: the header's fifth septet is 0x1B, the escape code
        SmsPdu pdu = SmsPdu.fromBytes(hex(
                "07911326040000F0440C919471103254760000423051410350000F050003B00901E061391DF4769701"));
        assertEquals("part one", pdu.getBody());
        assertEquals(0xB0, pdu.getDetail().segmentInfo.reference);
        assertEquals(9, pdu.getDetail().segmentInfo.total);
    }

    @Test
    public void statusReportAndTruncatedPduAreRejected() {
        assertNull(SmsPdu.fromBytes(hex("0006")));
        assertNull(SmsPdu.fromBytes(hex("07911326040000F0040C91947110")));
    }
}
