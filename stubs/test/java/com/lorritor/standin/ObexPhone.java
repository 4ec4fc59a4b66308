// Stand-in (test side) for an older phone's OBEX server (IrMC, PBAP, Sharp, Samsung m-obex, Nokia S40 files).
package com.lorritor.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the OBEX side of an older phone (OldPhone): the server that answers a client's
 * CONNECT (with a connection id), GET (the object in Continue responses with body headers, then a
 * final one with end-of-body), SETPATH, PUT and DISCONNECT, serving objects computed from the
 * phone's entries: its contacts as vCards (IrMC, PBAP, Sharp), Samsung's m-obex objects (contacts,
 * events and SMS), and the file system of a Nokia Series 40 phone (x-obex/capability, folder
 * listings, message files, bookmark files, gallery files). On the dial-up port it first answers AT commands
 * like the modem, and turns to OBEX after the command that starts an OBEX session there
 * (OldPhone.obexStart: AT*EOBEX, or AT+SYNCML=MOBEXSTART).
 */
public class ObexPhone {
	/** Body bytes per response, so that larger objects take several GET rounds. */
	static final int CHUNK = 200;

	final OldPhone phone;
	/** The object being sent and how much of it has gone out. */
	private byte[] pending;
	private int sent;
	/** The current folder, from the root. */
	final List<String> folder = new ArrayList<String>();

	ObexPhone(OldPhone phone) {
		this.phone = phone;
	}

	/** One header of a request: its id and its value (the bytes after the length, or the number). */
	static class Header {
		final int id;
		final byte[] value;

		Header(int id, byte[] value) {
			this.id = id;
			this.value = value;
		}

		String text() {
			try {
				if ((id & 0xC0) == 0) {
					// UTF-16 in either byte order: a name's first character is below 256
					String s = new String(value, value.length > 1 && value[0] == 0 ? "UTF-16BE" : "UTF-16LE");
					return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
				}
				String s = new String(value, "ISO-8859-1");
				return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A request: opcode and headers. */
	static class Request {
		int opcode;
		final java.util.List<Header> headers = new java.util.ArrayList<Header>();

		Header find(int id) {
			for (Header h : headers) {
				if (h.id == id) {
					return h;
				}
			}
			return null;
		}

		String text(int id) {
			Header h = find(id);
			return h == null ? null : h.text();
		}
	}

	/** Reads one request packet, or null at the end of the stream. */
	static Request read(DataInputStream in) throws IOException {
		int opcode = in.read();
		if (opcode == -1) {
			return null;
		}
		byte[] rest = new byte[in.readUnsignedShort() - 3];
		in.readFully(rest);
		Request r = new Request();
		r.opcode = opcode;
		int pos = 0;
		if ((opcode & 0x7F) == 0x00) {
			pos = 4; // version, flags, max packet length
		} else if ((opcode & 0x7F) == 0x05) {
			pos = 2; // flags, constants
		}
		while (pos < rest.length) {
			int id = rest[pos] & 0xFF;
			int len;
			int start;
			switch (id & 0xC0) {
			case 0x80:
				len = 2;
				start = pos + 1;
				break;
			case 0xC0:
				len = 5;
				start = pos + 1;
				break;
			default:
				len = ((rest[pos + 1] & 0xFF) << 8) | (rest[pos + 2] & 0xFF);
				start = pos + 3;
			}
			byte[] value = new byte[Math.min(pos + len, rest.length) - start];
			System.arraycopy(rest, start, value, 0, value.length);
			r.headers.add(new Header(id, value));
			pos += len;
		}
		return r;
	}

	static void header(ByteArrayOutputStream out, int id, byte[] value) {
		out.write(id);
		out.write((value.length + 3) >> 8);
		out.write((value.length + 3) & 0xFF);
		out.write(value, 0, value.length);
	}

	static void send(OutputStream out, int code, ByteArrayOutputStream headers) throws IOException {
		int length = headers.size() + 3;
		out.write(code);
		out.write(length >> 8);
		out.write(length & 0xFF);
		headers.writeTo(out);
		out.flush();
	}

	/**
	 * The dial-up port of a phone that starts OBEX there: AT commands get OK (AT+GMM and AT+CGMM
	 * the model, AT+CGSN a serial number) until the phone's OBEX start command, which switches
	 * the port to OBEX.
	 */
	void serveDun(InputStream in, OutputStream out) throws IOException {
		for (String cmd; (cmd = phone.nextCommand(in)) != null; ) {
			String answer;
			if (cmd.equalsIgnoreCase(phone.obexStart)) {
				answer = "\r\nOK\r\n";
			} else if (cmd.equalsIgnoreCase("AT+GMM") || cmd.equalsIgnoreCase("AT+CGMM")) {
				answer = "\r\n" + phone.model + "\r\n\r\nOK\r\n";
			} else if (cmd.equalsIgnoreCase("AT+CGSN")) {
				answer = "\r\n" + phone.address.replace(":", "") + "\r\n\r\nOK\r\n";
			} else if (cmd.toUpperCase().startsWith("AT")) {
				answer = "\r\nOK\r\n";
			} else {
				answer = "\r\nERROR\r\n";
			}
			out.write(answer.getBytes("US-ASCII"));
			out.flush();
			if (cmd.equalsIgnoreCase(phone.obexStart)) {
				// a CR LF after the command may still come before the first packet
				in = new java.io.PushbackInputStream(in);
				int next = in.read();
				if (next != '\n' && next != -1) {
					((java.io.PushbackInputStream) in).unread(next);
				}
				serveObex(null, in, out);
				return;
			}
		}
	}

	/** Serves an OBEX session on one connection until the app closes it. */
	void serveObex(UUID service, InputStream fromApp, OutputStream out) throws IOException {
		DataInputStream in = new DataInputStream(fromApp);
		Request r;
		while ((r = read(in)) != null) {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			switch (r.opcode & 0x7F) {
			case 0x00: // CONNECT: version 1.0, no flags, max packet 0x0400, connection id 1
				answer.write(new byte[] { 0x10, 0x00, 0x04, 0x00, (byte) 0xCB, 0, 0, 0, 1 });
				send(out, 0xA0, answer);
				break;
			case 0x05: // SETPATH: an empty name goes to the root, a name down into that folder
				String name = r.text(0x01);
				if (name == null || name.isEmpty()) {
					folder.clear();
				} else {
					for (String part : name.split("[\\\\/]")) {
						if (!part.isEmpty()) {
							folder.add(part);
						}
					}
				}
				send(out, 0xA0, answer);
				break;
			case 0x01: // DISCONNECT
			case 0x02: // PUT (Samsung's m-obex/connection_packet), taken as is
				send(out, 0xA0, answer);
				break;
			case 0x03: // GET
				if (r.find(0x01) != null || r.find(0x42) != null || pending == null) {
					pending = object(service, r);
					sent = 0;
				}
				if (pending == null) {
					send(out, 0xC4, answer); // not found
					break;
				}
				int n = Math.min(CHUNK, pending.length - sent);
				byte[] part = new byte[n];
				System.arraycopy(pending, sent, part, 0, n);
				sent += n;
				boolean last = sent >= pending.length;
				header(answer, last ? 0x49 : 0x48, part);
				if (last) {
					pending = null;
				}
				send(out, last ? 0xA0 : 0x90, answer);
				break;
			default:
				send(out, 0xC0, answer); // bad request
			}
		}
	}

	/** The object a GET asks for: by its name or type, else the phonebook. */
	byte[] object(UUID service, Request get) throws IOException {
		String type = get.text(0x42);
		Header params = get.find(0x4C);
		if (type != null && type.startsWith("m-obex/")) {
			return mobex(type, params == null ? new byte[0] : params.value);
		} else if ("x-obex/capability".equals(type)) {
			return capability().getBytes("UTF-8");
		} else if ("x-obex/folder-listing".equals(type)) {
			return listing(String.join("\\", folder)).getBytes("UTF-8");
		}
		String name = get.text(0x01);
		if (name != null && !name.isEmpty()) {
			return files(String.join("\\", folder)).get(name);
		}
		return vCards(0, phone.contacts.size()).getBytes("UTF-8");
	}

	/**
	 * Samsung's m-obex objects. contacts/count: the memory's size and the entries stored, 16 bits
	 * each; contacts/load with the entry's index in bytes 1-2: that entry as a vCard (nothing past
	 * the last); calendar/count: 4 bytes per schedule type of SCHEDULES, the type's entries in the
	 * last two; calendar/load with the schedule type in byte 0 and a page (of ten) in bytes 1-2:
	 * those events as vCalendars; sms/count with a box bit in byte 7 (1 inbox, 2 outbox, 4 drafts,
	 * 8 sent): 24 bytes ending in the box's message count; sms/load: the box's messages as m-obex
	 * records.
	 */
	byte[] mobex(String type, byte[] params) throws IOException {
		if (type.equals("m-obex/contacts/count")) {
			int n = phone.contacts.size();
			return new byte[] { 0x03, (byte) 0xE8, (byte) (n >> 8), (byte) n };
		} else if (type.equals("m-obex/contacts/load")) {
			int index = ((params[1] & 0xFF) << 8) | (params[2] & 0xFF);
			return vCards(index, index + 1).getBytes("UTF-8");
		} else if (type.equals("m-obex/calendar/count")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int schedule : SCHEDULES) {
				int n = schedule(schedule).size();
				out.write(new byte[] { 0, 0, (byte) (n >> 8), (byte) n });
			}
			return out.toByteArray();
		} else if (type.equals("m-obex/calendar/load")) {
			List<AtPhone.Event> events = schedule(params[0]);
			int first = Math.min(10 * (((params[1] & 0xFF) << 8) | (params[2] & 0xFF)), events.size());
			return vCalendars(events.subList(first, Math.min(first + 10, events.size()))).getBytes("UTF-8");
		}
		int box = Integer.numberOfTrailingZeros(params[7] & 0xFF);
		List<String[]> messages = new ArrayList<String[]>();
		for (String[] m : messages()) {
			if (m[0].equals(BOXES[box])) {
				messages.add(m);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (type.equals("m-obex/sms/count")) {
			out.write(new byte[20]);
			out.write(new byte[] { 0, 0, (byte) (messages.size() >> 8), (byte) messages.size() });
			return out.toByteArray();
		}
		for (String[] m : messages) {
			out.write(new byte[] { (byte) 0x81, 0x02, 0x02, 0x18, (byte) (box == 0 ? 1 : 2) });
			out.write(new byte[] { (byte) 0x81, 0x08, 0x02, 0x01, 0, 0, 0, 1 });
			mobexString(out, 0x21, m[2]);
			// received messages carry the sender (5), the others the recipient (6)
			mobexString(out, box == 0 ? 0x05 : 0x06, m[1]);
			long seconds = Long.parseLong(m[3]) / 1000 + MOBEX_EPOCH;
			out.write(new byte[] { (byte) 0x81, 0x08, 0x02, 0x09, (byte) (seconds >> 24), (byte) (seconds >> 16),
					(byte) (seconds >> 8), (byte) seconds });
			out.write(new byte[] { (byte) 0x81, 0x02, 0x7F, 0x04, 0 });
		}
		return out.toByteArray();
	}

	/**
	 * The capability object of a Nokia Series 40 phone: its folder-browsing service, with the
	 * folder of its messages in the phone's memory.
	 */
	String capability() {
		return "<?xml version=\"1.0\"?>\n<Capability Version=\"1.0\">\n<General><Manufacturer>Nokia</Manufacturer><Model>"
				+ phone.model + "</Model></General>\n"
				+ "<Service><Name>Folder-Browsing</Name><UUID>F9EC7BC4-953C-11D2-984E-525400DC9E09</UUID>"
				+ "<Ext><XNam>Messages</XNam><XVal>Folder=" + SMS_FOLDER + "\\</XVal><XVal>MemType=DEV</XVal></Ext>"
				+ "<Ext><XNam>Bookmarks</XNam><XVal>Folder=" + BOOKMARK_FOLDER + "\\</XVal></Ext>"
				+ "<Ext><XNam>Images</XNam><XVal>Folder=" + GALLERY + "\\Images</XVal></Ext>"
				+ "</Service>\n</Capability>\n";
	}

	/** A folder listing: the folder's subfolders and files. */
	String listing(String path) throws IOException {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?>\n<folder-listing version=\"1.0\">\n");
		for (String sub : folders(path)) {
			s.append("<folder name=\"").append(sub).append("\" user-perm=\"RW\"/>\n");
		}
		for (String name : files(path).keySet()) {
			s.append("<file name=\"").append(name).append("\" user-perm=\"RW\"/>\n");
		}
		return s.append("</folder-listing>\n").toString();
	}

	/** The folders in a folder of the phone's file system. */
	List<String> folders(String path) {
		List<String> found = new ArrayList<String>();
		if (path.isEmpty()) {
			found.add(SMS_FOLDER);
			found.add(BOOKMARK_FOLDER);
			found.add(GALLERY);
		} else if (path.equals(GALLERY)) {
			found.add("Images");
		} else if (path.equals(SMS_FOLDER)) {
			for (int i = 0; i < S40_BOXES.length; i++) {
				found.add(String.valueOf(i + 1));
			}
		}
		return found;
	}

	/** The files in a folder of the phone's file system, by name. */
	java.util.Map<String, byte[]> files(String path) throws IOException {
		java.util.Map<String, byte[]> found = new java.util.LinkedHashMap<String, byte[]>();
		for (Object[] f : phone.files) {
			if (path.equals(GALLERY + "\\" + f[0])) {
				found.put((String) f[1], (byte[]) f[2]);
			}
		}
		if (path.equals(BOOKMARK_FOLDER)) {
			for (int i = 0; i < phone.bookmarks.size(); i++) {
				found.put(String.format("%d.bkm", i + 1), bookmark(phone.bookmarks.get(i)));
			}
		}
		if (path.startsWith(SMS_FOLDER + "\\")) {
			String box = S40_BOXES[Integer.parseInt(path.substring(SMS_FOLDER.length() + 1)) - 1];
			List<String[]> all = messages();
			for (int i = 0; i < all.size(); i++) {
				String[] m = all.get(i);
				if (m[0].equals(box)) {
					long seconds = (Long.parseLong(m[3]) - S40_EPOCH) / 1000;
					// index, time (seconds since 1980 in hex), then the message's kind (0 a
					// text message) and its part (0 a single one)
					found.put(String.format("%08X%08X0000000000000000", i + 1, seconds), s40Message(box, m));
				}
			}
		}
		return found;
	}

	/** The S40 gallery, with its folder Images. */
	static final String GALLERY = "predefgallery";
	/** The S40 bookmark folder. */
	static final String BOOKMARK_FOLDER = "predefbookmarks";

	/**
	 * One S40 bookmark file: a 12-byte header, the title ending in a 0 byte, 5 bytes of flags,
	 * then the address ending in a 0 byte.
	 */
	static byte[] bookmark(String[] b) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[12]);
		out.write(b[0].getBytes("UTF-8"));
		out.write(0);
		out.write(new byte[5]);
		out.write(b[1].getBytes("UTF-8"));
		out.write(0);
		return out.toByteArray();
	}

	/** The S40 message folder and its boxes (1 to 4). */
	static final String SMS_FOLDER = "predefmessages";
	static final String[] S40_BOXES = { "inbox", "outbox", "sent", "draft" };
	/** 1980-01-01 00:00 UTC, the S40 time base, in ms since 1970. */
	static final long S40_EPOCH = 315532800000L;

	/**
	 * One S40 message file: a 175-byte header (bytes 6-7 the PDU's length less one, bytes 10-11
	 * the file's length), the SMS PDU, then a block of tags (type, 16-bit length, value) whose
	 * tag 4 holds the other party's number in UTF-16 ending in a 0 character.
	 */
	static byte[] s40Message(String box, String[] m) throws IOException {
		byte[] pdu = pdu(box.equals("inbox"), m[1], m[2], Long.parseLong(m[3]));
		byte[] number = (m[1] + "\0").getBytes("UTF-16BE");
		ByteArrayOutputStream tags = new ByteArrayOutputStream();
		tags.write(0x04);
		tags.write(number.length >> 8);
		tags.write(number.length);
		tags.write(number);
		int length = 175 + pdu.length + 3 + tags.size();
		byte[] file = new byte[length];
		file[6] = (byte) ((pdu.length - 1) >> 8);
		file[7] = (byte) (pdu.length - 1);
		file[10] = (byte) (length >> 8);
		file[11] = (byte) length;
		System.arraycopy(pdu, 0, file, 175, pdu.length);
		int pos = 175 + pdu.length;
		file[pos + 1] = (byte) (tags.size() >> 8);
		file[pos + 2] = (byte) tags.size();
		System.arraycopy(tags.toByteArray(), 0, file, pos + 3, tags.size());
		return file;
	}

	/**
	 * An SMS PDU (no service centre): a received message as SMS-DELIVER with its sender and time
	 * stamp, another as SMS-SUBMIT with its recipient; the text in UCS2.
	 */
	static byte[] pdu(boolean received, String number, String text, long time) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(received ? 0x04 : 0x01);
		if (!received) {
			out.write(0x00); // message reference
		}
		out.write(number.length());
		out.write(0x81);
		for (int i = 0; i < number.length(); i += 2) {
			int low = number.charAt(i) - '0';
			int high = i + 1 < number.length() ? number.charAt(i + 1) - '0' : 0x0F;
			out.write(high << 4 | low);
		}
		out.write(0x00); // protocol identifier
		out.write(0x08); // UCS2
		if (received) {
			java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(time);
			int[] fields = { c.get(java.util.Calendar.YEAR) % 100, c.get(java.util.Calendar.MONTH) + 1,
					c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY),
					c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND), 0 };
			for (int f : fields) {
				out.write((f % 10) << 4 | f / 10);
			}
		}
		byte[] body = text.getBytes("UTF-16BE");
		out.write(body.length);
		out.write(body);
		return out.toByteArray();
	}

	/** The phone's SMS boxes, by the bit number of the m-obex box selector. */
	static final String[] BOXES = { "inbox", "outbox", "draft", "sent" };

	/** The phone's messages as box name, number, text and time (ms since 1970, UTC). */
	List<String[]> messages() {
		List<String[]> all = new ArrayList<String[]>();
		String[] folders = { "inbox", "draft", "outbox", "sent" };
		for (AtPhone.Sms m : phone.messages) {
			java.time.LocalDateTime t = java.time.LocalDateTime.parse(m.time,
					java.time.format.DateTimeFormatter.ofPattern("yyMMddHHmmss"));
			all.add(new String[] { folders[m.folder], m.number, m.body,
					String.valueOf(t.toInstant(java.time.ZoneOffset.UTC).toEpochMilli()) });
		}
		return all;
	}
	/** Seconds from the m-obex time base to 1970-01-01 UTC. */
	static final long MOBEX_EPOCH = 2209017600L;

	/** An m-obex string field: tag, length (text + 3), two flag bytes, the UTF-8 text, a 0. */
	static void mobexString(ByteArrayOutputStream out, int tag, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		out.write(new byte[] { (byte) 0x81, 0x01, 0x02, (byte) tag, 0, 0, 0, (byte) (bytes.length + 3), 0, 0 });
		out.write(bytes);
		out.write(0);
	}

	/**
	 * The m-obex schedule types in the order of calendar/count: yearly, monthly, weekly, daily and
	 * plain events, memos, to-dos.
	 */
	static final int[] SCHEDULES = { 1, 2, 3, 4, 5, 7, 8 };

	/** The phone's events of one schedule type: by their repeat (none, daily, weekly, monthly, yearly). */
	List<AtPhone.Event> schedule(int schedule) {
		List<AtPhone.Event> found = new ArrayList<AtPhone.Event>();
		for (AtPhone.Event e : phone.events) {
			if (new int[] { 5, 4, 3, 2, 1 }[e.repeat] == schedule) {
				found.add(e);
			}
		}
		return found;
	}

	/**
	 * Events as vCalendars 1.0, times in UTC, a repeat as RRULE (D1, W1 and the start's weekday,
	 * MD1 and its day, YM1 and its month) up to its last day or for ever (#0).
	 */
	static String vCalendars(List<AtPhone.Event> events) {
		StringBuilder s = new StringBuilder();
		for (AtPhone.Event e : events) {
			s.append("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n");
			s.append("SUMMARY:").append(e.title).append("\r\n");
			if (!e.location.isEmpty()) {
				s.append("LOCATION:").append(e.location).append("\r\n");
			}
			s.append("DTSTART:").append(SyncMLPhone.utc(e.start)).append("\r\n");
			s.append("DTEND:").append(SyncMLPhone.utc(e.end)).append("\r\n");
			if (e.repeat > 0) {
				java.time.LocalDate day = java.time.LocalDate.parse(e.start.substring(0, 8),
						java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
				String[] rules = { "D1", "W1 " + day.getDayOfWeek().name().substring(0, 2),
						"MD1 " + day.getDayOfMonth(), "YM1 " + day.getMonthValue() };
				s.append("RRULE:").append(rules[e.repeat - 1])
						.append(e.until.isEmpty() ? " #0" : " " + e.until + "T000000").append("\r\n");
			}
			s.append("END:VEVENT\r\nEND:VCALENDAR\r\n");
		}
		return s.toString();
	}

	/** The phone's contacts from index first up to (not including) last, as vCards 2.1. */
	String vCards(int first, int last) {
		StringBuilder s = new StringBuilder();
		for (String[] c : phone.contacts.subList(Math.min(first, phone.contacts.size()),
				Math.min(last, phone.contacts.size()))) {
			s.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
			s.append("N:").append(c[1]).append(';').append(c[0]).append("\r\n");
			String[] tel = { "CELL", "HOME", "WORK" };
			for (int i = 0; i < 3; i++) {
				if (!c[2 + i].isEmpty()) {
					s.append("TEL;").append(tel[i]).append(':').append(c[2 + i]).append("\r\n");
				}
			}
			for (int i = 5; i < 7; i++) {
				if (!c[i].isEmpty()) {
					s.append("EMAIL;INTERNET:").append(c[i]).append("\r\n");
				}
			}
			s.append("END:VCARD\r\n");
		}
		return s.toString();
	}
}
