package com.lorritor.sync;

import com.lorritor.ThreadCallback;
import com.lorritor.standin.OldPhone;
import com.lorritor.standin.SyncMLPhone;
import com.lorritor.xml.XmlDocument;
import com.lorritor.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What a phone's SyncML client sends: OBEX packets; its SyncML messages come from the stand-in SyncMLPhone. */
final class Phone {
    static final String VCARD = phone().vCards().get(0);

    /** The ThreadCallback side of ParseThread: collects the items the engine hands on. */
    static class Items implements ThreadCallback {
        final List<String> received = new ArrayList<>();
        public void setAborted(boolean flag) { }
        public void onData(byte[] data) { }
        public boolean isFinished() { return false; }
        public int getErrorCode() { return 0; }
        public int getTaskState() { return 1; }
        public void onMessage(String message) { received.add(message); }
    }

    static byte[] intHeader(int id, int value) {
        return new byte[] {(byte) id, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** An OBEX packet; prefix holds the connect fields (version, flags, max length) or nothing. */
    static byte[] packet(int opcode, byte[] prefix, byte[]... headers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(opcode);
        out.write(0);
        out.write(0);
        out.write(prefix, 0, prefix.length);
        for (byte[] h : headers) out.write(h, 0, h.length);
        byte[] p = out.toByteArray();
        p[1] = (byte) (p.length >> 8);
        p[2] = (byte) p.length;
        return p;
    }

    static final byte[] CONNECT_FIELDS = {0x10, 0x00, 0x08, 0x00};
    static final byte[] NONE = {};

    /** Header ids' payload found in an OBEX packet (headers from offset start). */
    static byte[] headerData(byte[] packet, int start, int id) {
        int pos = start;
        while (pos < packet.length) {
            int hid = packet[pos] & 0xff;
            int len = ((hid & 0xc0) == 0xc0) ? 5 : ((hid & 0xc0) == 0x80) ? 2
                    : ((packet[pos + 1] & 0xff) << 8) | (packet[pos + 2] & 0xff);
            if (hid == id) {
                int skip = ((hid & 0xc0) == 0xc0) ? 1 : 3;
                byte[] d = new byte[len - skip];
                System.arraycopy(packet, pos + skip, d, 0, d.length);
                return d;
            }
            pos += len;
        }
        return null;
    }

    /** The stand-in phone with one contact, whose SyncML session the tests play. */
    static SyncMLPhone phone() {
        return new SyncMLPhone(new OldPhone("My 6700", "00:11:22:33:44:66", "6700")
                .contact("Jörg", "Müller", "5551234", "", "", "", ""), "1.2");
    }

    static String text(XmlDocument doc) {
        StringBuilder out = new StringBuilder();
        text(doc.getRoot(), out);
        return out.toString();
    }

    private static void text(XmlElement e, StringBuilder out) {
        out.append('<').append(e.getName()).append('>');
        if (e.getText() != null) out.append(e.getText());
        if (e.getChildren() != null) for (Object c : e.getChildren()) text((XmlElement) c, out);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
