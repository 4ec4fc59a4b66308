/*
 * Holds element text, which may be upper-case hex of raw bytes. setBytes converts bytes with toHex
 * and getBytes parses the hex back two characters at a time, so one string serves both views.
 * logBytes writes a hex-and-character dump of any array through LorriTorLog, but only while the
 * static debugLog flag is set.
 */
package com.lorritor.xml;

import com.lorritor.log.LorriTorLog;

public class BinaryText {
    protected String text;
    /**
     * Gates logBytes; it is private and only read there.
     */
    private static boolean debugLog = false;

    public BinaryText() {
        text = null;
    }

    public BinaryText(String text) {
        this.text = text;
    }

    public static String toHex(byte[] data) { // upper-case hex, two chars per byte

        if (data == null || data.length < 1) {
            return new String("");
        }

        char[] chars = new char[data.length * 2];

        int byteVal;

        for (int i = 0; i < data.length; i++) {
            // carve off upper and lower nibbles
            byteVal = (byte) ((data[i] >> 4) & 0x000F);
            // Nibble values 0 to 9 add 0x30 to land on '0' to '9', and 10 to 15 add 0x37 to land
            // on 'A' to 'F'. For byte 0xAF the high nibble 10 becomes 0x41 'A' and the low nibble
            // 15 becomes 0x46 'F', giving "AF".
            if (byteVal <= 9) {
                byteVal += 0x0030;
                chars[i * 2] = (char) byteVal;
            } else {
                byteVal += 0x0037;
                chars[i * 2] = (char) byteVal;
            }
            // Masking with 0x0F keeps only the low four bits, so negative bytes give the same
            // digit as their unsigned value.
            byteVal = data[i] & 0x000F;
            if (byteVal <= 9) {
                byteVal += 0x0030;
                chars[i * 2 + 1] = (char) byteVal;
            } else {
                byteVal += 0x0037;
                chars[i * 2 + 1] = (char) byteVal;
            }

        }
        return new String(chars);
    }

    public static void logBytes(String desc, byte[] dat) {

        if (!debugLog) {
            return;
        }
        LorriTorLog.logDebug("DMI", "LogBinData: " + desc);
        LorriTorLog.logDebug("DMI", "Begin");
        int byteVal, loop, k;

        // Each of the 16 bytes on a line takes three hex columns, two digits and a space, 48 in
        // all; chars2 holds the matching character column.
        char[] chars = new char[48];
        char[] chars2 = new char[16];

        for (loop = 0; loop < chars.length; loop++) {
            chars[loop] = ' ';
        }

        for (loop = 0; loop < chars2.length; loop++) {
            chars2[loop] = ' ';
        }

        boolean outputFlushed = false; // set when the current line has already been logged
        for (loop = 0; loop < dat.length; loop++) {
            // carve off upper and lower nibbles
            byteVal = (byte) ((dat[loop] >> 4) & 0x000F);
            int idx = loop % 16;
            if (byteVal <= 9) {
                byteVal += 0x0030;
                chars[idx * 3] = (char) byteVal;
            } else {
                byteVal += 0x0037;
                chars[idx * 3] = (char) byteVal;
            }
            byteVal = dat[loop] & 0x000F;
            if (byteVal <= 9) {
                byteVal += 0x0030;
                chars[idx * 3 + 1] = (char) byteVal;
            } else {
                byteVal += 0x0037;
                chars[idx * 3 + 1] = (char) byteVal;
            }

            chars[idx * 3 + 2] = ' ';

            // Bytes from 0x1e up are shown as characters and lower ones as '.'; bytes 0x80 and
            // above are negative in Java, so they also show as '.'.
            if (dat[loop] >= 0x1e) {
                chars2[idx] = (char) dat[loop];
            } else {
                chars2[idx] = 0x2E;
            }
            // Every sixteenth byte logs a full line and blanks both buffers; outputFlushed records
            // whether the last byte closed a line.
            if ((loop + 1) % 16 == 0) {
                LorriTorLog.logDebug("DMI", new String(chars) + new String(chars2));
                for (k = 0; k < chars.length; k++) {
                    chars[k] = ' ';
                }
                for (k = 0; k < chars2.length; k++) {
                    chars2[k] = ' ';
                }
                outputFlushed = true;
            } else {
                outputFlushed = false;
            }
        }
        // Logs the trailing partial line; when the length is a multiple of 16 nothing is left
        // over, and an empty array logs one blank line.
        if (!outputFlushed) {
            LorriTorLog.logDebug("DMI", new String(chars) + new String(chars2));
        }
        LorriTorLog.logDebug("DMI", "End");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBytes(byte[] dat) {
        text = toHex(dat);
    }

    /**
     * The bytes whose hex form setBytes stored.
     */
    public byte[] getBytes() {
        // Uses two hex characters per byte; an odd trailing character is ignored and null text
        // gives an empty array. For example "0AFF" yields 0x0A and 0xFF, the latter cast to -1.
        byte[] data = new byte[text == null ? 0 : text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public int getLen() {
        // Counts characters, not bytes: after setBytes this is twice the byte count.
        return text == null ? 0 : text.length();
    }
}
