package com.lorritor.sync;

import com.lorritor.ThreadCallback;
import com.lorritor.syncml.WbxmlCodec;
import com.lorritor.xml.XmlDocument;
import com.lorritor.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What a phone's SyncML client sends: OBEX packets and WBXML SyncML messages. */
final class Phone {
    static final String VCARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Müller;Jörg\r\nEND:VCARD\r\n";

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

    static byte[] bytesHeader(int id, byte[] data) {
        byte[] h = new byte[data.length + 3];
        h[0] = (byte) id;
        h[1] = (byte) (h.length >> 8);
        h[2] = (byte) h.length;
        System.arraycopy(data, 0, h, 3, data.length);
        return h;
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

    static XmlElement meta(XmlElement parent) {
        XmlElement meta = parent.addNamedChild("Meta");
        return meta;
    }

    /** A SyncML 1.2 message from the phone (its DS client) to the app (the server). */
    static XmlDocument message(int msgId, XmlElement... commands) {
        XmlDocument doc = new XmlDocument();
        doc.buildDoctype("SyncML", "-//SYNCML//DTD_SyncML_1.2//EN",
                "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
        XmlElement root = new XmlElement("SyncML");
        root.addAttribute("xmlns", "syncml:SYNCML1.2");
        XmlElement hdr = root.addNamedChild("SyncHdr");
        hdr.addChild("VerDTD", "1.2");
        hdr.addChild("VerProto", "SyncML/1.2");
        hdr.addChild("SessionID", "1");
        hdr.addChild("MsgID", Integer.toString(msgId));
        hdr.addNamedChild("Target").addChild("LocURI", "PC Suite");
        hdr.addNamedChild("Source").addChild("LocURI", "IMEI:0001");
        XmlElement body = root.addNamedChild("SyncBody");
        for (XmlElement c : commands) body.appendChild(c);
        body.addNamedChild("Final");
        doc.setRoot(root);
        return doc;
    }

    static XmlElement alert() {
        XmlElement alert = new XmlElement("Alert");
        alert.addChild("CmdID", "1");
        alert.addChild("Data", "201");
        XmlElement item = alert.addNamedChild("Item");
        item.addNamedChild("Target").addChild("LocURI", "Contacts");
        item.addNamedChild("Source").addChild("LocURI", "./C");
        XmlElement anchor = item.addNamedChild("Meta").addNamedChild("Anchor");
        anchor.addAttribute("xmlns", "syncml:metinf");
        anchor.addChild("Next", "1");
        return alert;
    }

    static XmlElement sync(String type, String vcard) {
        XmlElement sync = new XmlElement("Sync");
        sync.addChild("CmdID", "2");
        sync.addNamedChild("Target").addChild("LocURI", "Contacts");
        sync.addNamedChild("Source").addChild("LocURI", "./C");
        sync.addChild("NumberOfChanges", "1");
        XmlElement add = sync.addNamedChild("Add");
        add.addChild("CmdID", "3");
        add.addNamedChild("Meta").addChild("Type", type).addAttribute("xmlns", "syncml:metinf");
        XmlElement item = add.addNamedChild("Item");
        item.addNamedChild("Source").addChild("LocURI", "1");
        item.addChild("Data", vcard);
        return sync;
    }

    /** The three messages of a one-contact session, WBXML 1.2. */
    static byte[][] session() {
        return new byte[][] {
            WbxmlCodec.encode(message(1, alert())),
            WbxmlCodec.encode(message(2, sync("text/x-vcard", VCARD))),
            WbxmlCodec.encode(message(3)),
        };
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
