// Stand-in (test side) for an older phone's SyncML data-sync client (Nokia, Motorola, Samsung).
package com.lorritor.standin;

import com.lorritor.syncml.Const;
import com.lorritor.syncml.WbxmlCodec;
import com.lorritor.xml.XmlDocument;
import com.lorritor.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the SyncML data-sync client of an older phone (Nokia, Motorola, Samsung) on the
 * Robolectric host. The phone is the SyncML client, the app the server; the phone's contacts and
 * events (given to its OldPhone) go out as vCard 2.1 / vCalendar 1.0 items of one Sync, in WBXML.
 * Nokia: an OBEX server with the SYNCML-SYNC target; the app connects, PUTs its notification, then
 * GETs the phone's messages and PUTs its replies. The PC Suite service answers a GET of
 * x-obex/capability with the phone's model and serial number.
 * Motorola / Samsung: after AT+MSYNC (OK) or AT+SYNCML=... on the dial-up port, the phone turns
 * OBEX client: it connects, PUTs each message and GETs the app's reply, then disconnects.
 * The session: Alert (slow sync) - Sync with one Add per entry - an empty closing message; the
 * store is the one AT+SYNCML names (1081 phonebook, 1082 calendar), else the calendar when the
 * app's reply to the Alert names text/x-vcalendar, else the phonebook.
 */
public class SyncMLPhone {
	public static final String SYNCML_UUID = "00000002-0000-1000-8000-0002EE000002";
	public static final String PC_SUITE_UUID = "00005005-0000-1000-8000-0002EE000001";
	static final String WBXML = "application/vnd.syncml+wbxml";

	final OldPhone phone;
	final String version;
	/** Largest OBEX packet the peer takes. */
	int maxPacket = 2048;
	int connectionId = 1;
	int sent = 0;
	boolean calendar = false;
	/** Whether the store is known before the session (from the AT command). */
	boolean storeKnown = false;

	public SyncMLPhone(OldPhone phone, String version) {
		this.phone = phone;
		this.version = version;
	}

	/** True for the dial-up commands this class answers for OldPhone. */
	static boolean answers(String cmd) {
		String c = cmd.toUpperCase();
		return c.startsWith("AT+MSYNC") || c.startsWith("AT+SYNCML") || c.startsWith("ATS0=");
	}

	/**
	 * Answers a sync command on the dial-up port; AT+MSYNC and AT+SYNCML=<store> start the OBEX
	 * session with the phone as client, which runs to its end before the modem takes commands again.
	 */
	String answerAt(String cmd, InputStream in, OutputStream out) throws IOException {
		String c = cmd.toUpperCase();
		if (c.startsWith("ATS0=") || c.equals("AT+SYNCML=FDN")) {
			return "\r\nOK\r\n";
		}
		if (c.startsWith("AT+MSYNC")) {
			out.write("\r\nOK\r\n".getBytes("US-ASCII"));
			out.flush();
			try {
				Thread.sleep(300); // the phone switches its port to OBEX
			} catch (InterruptedException e) {
				return "";
			}
		}
		if (c.startsWith("AT+SYNCML=")) {
			// 1081 the phonebook, 1082 the calendar
			storeKnown = true;
			calendar = c.endsWith("1082");
		}
		runAsClient(new DataInputStream(in), out);
		return "";
	}

	// ---- the SyncML messages ----

	private XmlDocument message(XmlElement... commands) {
		XmlDocument doc = new XmlDocument();
		boolean v12 = "1.2".equals(version);
		doc.buildDoctype("SyncML", v12 ? Const.Tag.DTD_SYNCML12 : Const.Tag.DTD_SYNCML11,
				v12 ? "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd"
						: "http://www.syncml.org/docs/syncml_represent_v11_20020213.dtd");
		XmlElement root = new XmlElement("SyncML");
		root.addAttribute("xmlns", "syncml:SYNCML" + version);
		XmlElement hdr = root.addNamedChild("SyncHdr");
		hdr.addChild("VerDTD", version);
		hdr.addChild("VerProto", "SyncML/" + version);
		hdr.addChild("SessionID", "1");
		hdr.addChild("MsgID", Integer.toString(++sent));
		hdr.addNamedChild("Target").addChild("LocURI", "PC Suite");
		hdr.addNamedChild("Source").addChild("LocURI", "IMEI:" + serial());
		XmlElement body = root.addNamedChild("SyncBody");
		for (XmlElement c : commands) {
			body.appendChild(c);
		}
		body.addNamedChild("Final");
		doc.setRoot(root);
		return doc;
	}

	private String store() {
		return calendar ? "Calendar" : "Contacts";
	}

	private XmlElement alert() {
		XmlElement alert = new XmlElement("Alert");
		alert.addChild("CmdID", "1");
		alert.addChild("Data", "201");
		XmlElement item = alert.addNamedChild("Item");
		item.addNamedChild("Target").addChild("LocURI", "./sync");
		item.addNamedChild("Source").addChild("LocURI", "./sync");
		XmlElement anchor = item.addNamedChild("Meta").addNamedChild("Anchor");
		anchor.addAttribute("xmlns", "syncml:metinf");
		anchor.addChild("Next", "1");
		return alert;
	}

	private XmlElement sync() {
		List<String> items = calendar ? vCalendars() : vCards();
		XmlElement sync = new XmlElement("Sync");
		sync.addChild("CmdID", "2");
		sync.addNamedChild("Target").addChild("LocURI", store());
		sync.addNamedChild("Source").addChild("LocURI", "./" + store());
		sync.addChild("NumberOfChanges", Integer.toString(items.size()));
		for (int i = 0; i < items.size(); i++) {
			XmlElement add = sync.addNamedChild("Add");
			add.addChild("CmdID", Integer.toString(3 + i));
			add.addNamedChild("Meta").addChild("Type", calendar ? "text/x-vcalendar" : "text/x-vcard")
					.addAttribute("xmlns", "syncml:metinf");
			XmlElement item = add.addNamedChild("Item");
			item.addNamedChild("Source").addChild("LocURI", Integer.toString(i + 1));
			item.addChild("Data", items.get(i));
		}
		return sync;
	}

	/** The phone's next message, after the app's reply to the last one; null once the session is over. */
	public byte[] next(byte[] reply) {
		XmlDocument doc = nextDocument(reply);
		return doc == null ? null : WbxmlCodec.encode(doc);
	}

	/** The phone's next message as a document; null once the session is over. */
	public XmlDocument nextDocument(byte[] reply) {
		if (reply != null && sent == 1 && !storeKnown) {
			XmlDocument doc = WbxmlCodec.decode(reply);
			calendar = doc != null && text(doc.getRoot()).contains("text/x-vcalendar");
		}
		XmlDocument doc;
		if (sent == 0) {
			doc = message(alert());
		} else if (sent == 1) {
			doc = message(sync());
		} else if (sent == 2) {
			doc = message();
		} else {
			return null;
		}
		return doc;
	}

	private static String text(XmlElement e) {
		StringBuilder out = new StringBuilder(e.getName()).append(' ');
		if (e.getText() != null) {
			out.append(e.getText()).append(' ');
		}
		if (e.getChildren() != null) {
			for (Object c : e.getChildren()) {
				out.append(text((XmlElement) c));
			}
		}
		return out.toString();
	}

	public List<String> vCards() {
		List<String> cards = new ArrayList<String>();
		for (String[] c : phone.contacts) {
			StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
			v.append("N:").append(c[1]).append(';').append(c[0]).append("\r\n");
			String[] tel = {"TEL;CELL:", "TEL;HOME:", "TEL;WORK:", "EMAIL;INTERNET:", "EMAIL;INTERNET:"};
			for (int i = 2; i < c.length; i++) {
				if (!c[i].isEmpty()) {
					v.append(tel[i - 2]).append(c[i]).append("\r\n");
				}
			}
			cards.add(v.append("END:VCARD\r\n").toString());
		}
		return cards;
	}

	List<String> vCalendars() {
		List<String> cals = new ArrayList<String>();
		for (AtPhone.Event e : phone.events) {
			StringBuilder v = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n");
			v.append("SUMMARY:").append(e.title).append("\r\n");
			v.append("DTSTART:").append(utc(e.start)).append("\r\n");
			v.append("DTEND:").append(utc(e.end)).append("\r\n");
			if (!e.location.isEmpty()) {
				v.append("LOCATION:").append(e.location).append("\r\n");
			}
			cals.add(v.append("END:VEVENT\r\nEND:VCALENDAR\r\n").toString());
		}
		return cals;
	}

	/** A phone that syncs over SyncML keeps its times in UTC: yyyyMMddHHmm becomes yyyyMMdd'T'HHmm00'Z'. */
	static String utc(String time) {
		return time.substring(0, 8) + "T" + time.substring(8) + "00Z";
	}

	String serial() {
		return String.format("%015d", Math.abs((long) phone.address.hashCode()));
	}

	/** The OBEX capability object: model and serial number under General. */
	String capability() {
		return "<?xml version=\"1.0\"?>\n<Capability Version=\"1.0\"><General><Manufacturer>Nokia</Manufacturer><Model>"
				+ phone.model + "</Model><SN>" + serial() + "</SN></General></Capability>";
	}

	// ---- OBEX ----

	/** One OBEX packet: opcode or response code, then its headers. */
	static class Packet {
		int code;
		byte[] bytes;

		/** The headers from offset start: the payload of header id, or null. */
		byte[] header(int id) {
			int pos = (code & 0x7F) == 0 ? 7 : 3;
			while (pos < bytes.length) {
				int hid = bytes[pos] & 0xFF;
				int kind = hid & 0xC0;
				int len = kind == 0xC0 ? 5 : kind == 0x80 ? 2 : ((bytes[pos + 1] & 0xFF) << 8) | (bytes[pos + 2] & 0xFF);
				if (hid == id) {
					int skip = kind == 0xC0 || kind == 0x80 ? 1 : 3;
					byte[] d = new byte[len - skip];
					System.arraycopy(bytes, pos + skip, d, 0, d.length);
					return d;
				}
				pos += len;
			}
			return null;
		}

		String text(int id) throws IOException {
			byte[] d = header(id);
			return d == null ? "" : new String(d, "ISO-8859-1");
		}
	}

	static Packet read(DataInputStream in) throws IOException {
		int code = in.read();
		if (code == -1) {
			return null;
		}
		int length = in.readUnsignedShort();
		Packet p = new Packet();
		p.code = code;
		p.bytes = new byte[length];
		p.bytes[0] = (byte) code;
		p.bytes[1] = (byte) (length >> 8);
		p.bytes[2] = (byte) length;
		in.readFully(p.bytes, 3, length - 3);
		return p;
	}

	static void write(OutputStream out, int code, byte[] prefix, byte[]... headers) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(prefix);
		for (byte[] h : headers) {
			p.write(h);
		}
		int length = p.size() + 3;
		out.write(code);
		out.write(length >> 8);
		out.write(length & 0xFF);
		p.writeTo(out);
		out.flush();
	}

	public static byte[] bytes(int id, byte[] data) {
		byte[] h = new byte[data.length + 3];
		h[0] = (byte) id;
		h[1] = (byte) (h.length >> 8);
		h[2] = (byte) h.length;
		System.arraycopy(data, 0, h, 3, data.length);
		return h;
	}

	static byte[] ascii(int id, String s) throws IOException {
		byte[] d = (s + "\0").getBytes("US-ASCII");
		return bytes(id, d);
	}

	byte[] connectionIdHeader() {
		return new byte[] {(byte) 0xCB, 0, 0, 0, (byte) connectionId};
	}

	static final byte[] NONE = {};

	byte[] connectFields() {
		return new byte[] {0x10, 0x00, (byte) (maxPacket >> 8), (byte) maxPacket};
	}

	/** Sends a body to a GET: as many body packets (continue) as it takes, each after the next GET. */
	private void sendBody(DataInputStream in, OutputStream out, byte[] body, boolean withId) throws IOException {
		int room = maxPacket - 3 - 3 - (withId ? 5 : 0);
		int off = 0;
		while (body.length - off > room) {
			byte[] part = new byte[room];
			System.arraycopy(body, off, part, 0, room);
			off += room;
			write(out, 0x90, NONE, bytes(0x48, part));
			Packet get = read(in);
			if (get == null || (get.code & 0x7F) != 0x03) {
				throw new IOException("GET expected");
			}
		}
		byte[] part = new byte[body.length - off];
		System.arraycopy(body, off, part, 0, part.length);
		write(out, 0xA0, NONE, bytes(0x49, part));
	}

	/** Serves the app on the phone's SyncML (OBEX server) port: Nokia. */
	void serveServer(InputStream fromApp, OutputStream out) throws IOException {
		DataInputStream in = new DataInputStream(fromApp);
		ByteArrayOutputStream put = new ByteArrayOutputStream();
		byte[] pending = null;
		Packet p;
		while ((p = read(in)) != null) {
			switch (p.code & 0x7F) {
			case 0x00: // CONNECT to the SyncML target
				maxPacket = Math.min(maxPacket, ((p.bytes[5] & 0xFF) << 8) | (p.bytes[6] & 0xFF));
				if (!"SYNCML-SYNC".equals(p.text(0x46))) {
					write(out, 0xC3, connectFields()); // forbidden
					continue;
				}
				write(out, 0xA0, connectFields(), connectionIdHeader(), bytes(0x4A, p.header(0x46)));
				break;
			case 0x02: // PUT: the notification, or a reply to the last message
				byte[] part = p.header(0x48) != null ? p.header(0x48) : p.header(0x49);
				if (part != null) {
					put.write(part);
				}
				if ((p.code & 0x80) == 0) {
					write(out, 0x90, NONE);
					continue;
				}
				String type = p.text(0x42);
				byte[] whole = put.toByteArray();
				put.reset();
				write(out, 0xA0, NONE);
				if (type.startsWith("application/vnd.syncml.ds.notification") || sent == 0) {
					pending = next(null); // the notification starts the phone's session
				} else {
					pending = next(whole);
				}
				break;
			case 0x03: // GET of the phone's next message
				if (pending == null) {
					write(out, 0xC4, NONE); // not found
					continue;
				}
				byte[] body = pending;
				pending = null;
				sendBody(in, out, body, false);
				break;
			case 0x01: // DISCONNECT
				write(out, 0xA0, NONE);
				return;
			default:
				write(out, 0xC0, NONE); // bad request
			}
		}
	}

	/** The PC Suite service: CONNECT, GET x-obex/capability, DISCONNECT. */
	void serveCapability(InputStream fromApp, OutputStream out) throws IOException {
		DataInputStream in = new DataInputStream(fromApp);
		Packet p;
		while ((p = read(in)) != null) {
			switch (p.code & 0x7F) {
			case 0x00:
				write(out, 0xA0, connectFields(), connectionIdHeader());
				break;
			case 0x03:
				if (!p.text(0x42).startsWith("x-obex/capability")) {
					write(out, 0xC4, NONE);
					continue;
				}
				sendBody(in, out, capability().getBytes("UTF-8"), false);
				break;
			case 0x01:
				write(out, 0xA0, NONE);
				return;
			default:
				write(out, 0xC0, NONE);
			}
		}
	}

	/** Motorola / Samsung: the phone as OBEX client, the app as server. */
	void runAsClient(DataInputStream in, OutputStream out) throws IOException {
		write(out, 0x80, connectFields(), bytes(0x46, "SYNCML-SYNC".getBytes("US-ASCII")));
		Packet p = read(in);
		if (p == null || p.code != 0xA0) {
			return;
		}
		maxPacket = Math.min(maxPacket, ((p.bytes[5] & 0xFF) << 8) | (p.bytes[6] & 0xFF));
		byte[] id = p.header(0xCB);
		byte[] idHeader = id == null ? NONE : new byte[] {(byte) 0xCB, id[0], id[1], id[2], id[3]};
		byte[] message = next(null);
		while (message != null) {
			// PUT the message, a body header per packet
			int room = maxPacket - 3 - idHeader.length - 3 - (WBXML.length() + 4);
			int off = 0;
			while (true) {
				int n = Math.min(room, message.length - off);
				byte[] part = new byte[n];
				System.arraycopy(message, off, part, 0, n);
				off += n;
				boolean last = off == message.length;
				write(out, last ? 0x82 : 0x02, NONE, idHeader, ascii(0x42, WBXML), bytes(last ? 0x49 : 0x48, part));
				Packet answer = read(in);
				if (answer == null || (answer.code != 0x90 && answer.code != 0xA0)) {
					return;
				}
				if (last) {
					break;
				}
			}
			// GET the app's reply
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while (true) {
				write(out, 0x83, NONE, idHeader, ascii(0x42, WBXML));
				Packet answer = read(in);
				if (answer == null) {
					return;
				}
				byte[] part = answer.header(0x48) != null ? answer.header(0x48) : answer.header(0x49);
				if (part != null) {
					reply.write(part);
				}
				if (answer.code == 0xA0) {
					break;
				}
				if (answer.code != 0x90) {
					return;
				}
			}
			message = next(reply.toByteArray());
		}
		write(out, 0x81, NONE, idHeader);
		read(in);
	}
}
