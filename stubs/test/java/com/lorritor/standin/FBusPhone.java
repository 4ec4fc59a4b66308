// Stand-in (test side) for a Nokia phone's FBus/Phonet service on its serial port.
package com.lorritor.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a Nokia phone's FBus/Phonet service on its serial port: it reads the app's frames
 * (19 00 10 TT LL LL payload) and answers each with one frame of the same message type whose
 * payload is computed from the phone's contacts, events and SMS: phonebook first/next entry,
 * calendar id pages and entries, SMS location lists and messages. Any other request gets an
 * empty acknowledgement.
 */
class FBusPhone {
	private final OldPhone phone;

	FBusPhone(OldPhone phone) {
		this.phone = phone;
	}

	void serve(InputStream fromApp, OutputStream toApp) throws IOException {
		DataInputStream in = new DataInputStream(fromApp);
		while (true) {
			byte[] head = new byte[6];
			in.readFully(head);
			byte[] frame = new byte[6 + (((head[4] & 0xFF) << 8) | (head[5] & 0xFF))];
			System.arraycopy(head, 0, frame, 0, 6);
			in.readFully(frame, 6, frame.length - 6);
			int type = frame[3] & 0xFF;
			byte[] answer;
			if (type == 0x03 && (frame[9] & 0xFF) == 0x07) {
				answer = phonebookEntry(frame[10] == 0x02 ? 0 : u16(frame, 20));
			} else if (type == 0x13 && (frame[9] & 0xFF) == 0x9E) {
				answer = calendarIds(u32(frame, 12));
			} else if (type == 0x13 && (frame[9] & 0xFF) == 0xB5) {
				answer = calendarEntry((int) u32(frame, 16));
			} else if (type == 0x14 && (frame[9] & 0xFF) == 0x0C) {
				answer = smsList(frame[11]);
			} else if (type == 0x14 && (frame[9] & 0xFF) == 0x02) {
				answer = smsMessage(frame[11], u16(frame, 12));
			} else {
				answer = new byte[10];
			}
			toApp.write(frame(type, answer));
			toApp.flush();
		}
	}

	private static int u16(byte[] b, int at) {
		return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
	}

	private static long u32(byte[] b, int at) {
		return ((long) u16(b, at) << 16) | u16(b, at + 2);
	}

	private static void put16(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 8);
		b[at + 1] = (byte) v;
	}

	/** The whole frame: the reply bytes stand from offset 0, the header takes the first six. */
	private static byte[] frame(int type, byte[] body) {
		byte[] f = body.length < 6 ? new byte[6] : body;
		f[0] = 0x1E;
		f[1] = 0x10;
		f[2] = 0x00;
		f[3] = (byte) type;
		put16(f, 4, f.length - 6);
		return f;
	}

	/** The entry after location previous (1-based; 0 asks for the first), or location 0 at the end. */
	private byte[] phonebookEntry(int previous) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[28], 0, 28);
		if (previous >= phone.contacts.size()) {
			return out.toByteArray();
		}
		String[] c = phone.contacts.get(previous);
		List<byte[]> items = new ArrayList<byte[]>();
		items.add(textItem(0x07, (c[0] + " " + c[1]).trim()));
		int[] kinds = {3, 2, 6};
		for (int i = 0; i < 3; i++) {
			if (c[2 + i].length() > 0) {
				items.add(numberItem(kinds[i], c[2 + i]));
			}
		}
		for (int i = 5; i < 7; i++) {
			if (c[i].length() > 0) {
				items.add(textItem(0x08, c[i]));
			}
		}
		for (byte[] item : items) {
			out.write(item, 0, item.length);
		}
		byte[] entry = out.toByteArray();
		put16(entry, 18, previous + 1);
		entry[27] = (byte) items.size();
		return entry;
	}

	/** A general item: type, 0, length (2), 0, text length, UTF-16 text. */
	private static byte[] textItem(int type, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] b = new byte[6 + t.length];
		b[0] = (byte) type;
		put16(b, 2, b.length);
		b[5] = (byte) t.length;
		System.arraycopy(t, 0, b, 6, t.length);
		return b;
	}

	/** A number item (type 0x0B): its kind at 5, text length at 9, UTF-16 text from 10. */
	private static byte[] numberItem(int kind, String number) {
		byte[] t = number.getBytes(StandardCharsets.UTF_16BE);
		byte[] b = new byte[10 + t.length];
		b[0] = 0x0B;
		put16(b, 2, b.length);
		b[5] = (byte) kind;
		b[9] = (byte) t.length;
		System.arraycopy(t, 0, b, 10, t.length);
		return b;
	}

	/** Event ids are their positions from 1: one page with every id after the one asked for. */
	private byte[] calendarIds(long after) {
		int count = (int) Math.max(0, phone.events.size() - after);
		byte[] page = new byte[16 + 4 * count];
		page[10] = (byte) count;
		for (int i = 0; i < count; i++) {
			put16(page, 16 + 4 * i + 2, (int) after + 1 + i);
		}
		return page;
	}

	/**
	 * One event: field count at 19, then its kind (integer 1/2: 1 an appointment), title (text
	 * 2/1), start (date 3/1) and end (date 3/2).
	 */
	private byte[] calendarEntry(int id) {
		AtPhone.Event e = phone.events.get(id - 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[20], 0, 20);
		out.write(new byte[] {1, 2, 0, 5, 1}, 0, 5);
		byte[] title = e.title.getBytes(StandardCharsets.UTF_16BE);
		byte[] text = new byte[6 + title.length];
		text[0] = 2;
		text[1] = 1;
		put16(text, 2, text.length);
		put16(text, 4, title.length / 2);
		System.arraycopy(title, 0, text, 6, title.length);
		out.write(text, 0, text.length);
		out.write(date(1, time(e.start + "00", 4)), 0, 12);
		out.write(date(2, time(e.end + "00", 4)), 0, 12);
		byte[] entry = out.toByteArray();
		entry[19] = 4;
		return entry;
	}

	/** Year, month, day, hour, minute, second of a time written with a yearDigits-digit year. */
	static int[] time(String digits, int yearDigits) {
		int year = Integer.parseInt(digits.substring(0, yearDigits));
		int[] t = {yearDigits == 2 ? 2000 + year : year, 0, 0, 0, 0, 0};
		for (int i = 1; i < 6; i++) {
			int at = yearDigits + 2 * (i - 1);
			t[i] = Integer.parseInt(digits.substring(at, at + 2));
		}
		return t;
	}

	/** A date field: year (2), month, day, hour, minute, second, one spare byte. */
	private static byte[] date(int sub, int[] t) {
		byte[] b = new byte[12];
		b[0] = 3;
		b[1] = (byte) sub;
		put16(b, 2, 12);
		put16(b, 4, t[0]);
		for (int i = 1; i < 6; i++) {
			b[5 + i] = (byte) t[i];
		}
		return b;
	}

	/** The messages of one box: 2 holds the received ones, 3 the sent ones. */
	private List<Integer> box(int box) {
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < phone.messages.size(); i++) {
			boolean received = phone.messages.get(i).folder == 0;
			if ((box == 2) == received && (box == 2 || box == 3)) {
				found.add(i + 1);
			}
		}
		return found;
	}

	/** Count at 12-13, then each message's location. */
	private byte[] smsList(int boxId) {
		List<Integer> ids = box(boxId);
		byte[] list = new byte[14 + 2 * ids.size()];
		put16(list, 12, ids.size());
		for (int i = 0; i < ids.size(); i++) {
			put16(list, 14 + 2 * i, ids.get(i));
		}
		return list;
	}

	/**
	 * One message, UCS-2: folder status at 13 (1 received, 3 sent), kind at 20 (0 deliver, 2
	 * submit), coding at 24 or 25, a deliver's BCD time at 25-30, then blocks from 36 (28 for a
	 * submit): 0x82 the other party's address, 0x80 the text. Byte 21 is the length beyond 20.
	 */
	private byte[] smsMessage(int boxId, int location) {
		AtPhone.Sms m = phone.messages.get(location - 1);
		boolean received = m.folder == 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = new byte[received ? 36 : 28];
		head[11] = (byte) boxId;
		head[13] = (byte) (received ? 1 : 3);
		head[20] = (byte) (received ? 0 : 2);
		if (received) {
			head[24] = 8;
			int[] t = time(m.time, 2);
			for (int i = 0; i < 6; i++) {
				int v = i == 0 ? t[0] % 100 : t[i];
				head[25 + i] = (byte) ((v % 10) << 4 | v / 10);
			}
		} else {
			head[25] = 8;
		}
		out.write(head, 0, head.length);
		String number = m.number;
		String digits = number.startsWith("+") ? number.substring(1) : number;
		byte[] address = new byte[6 + (digits.length() + 1) / 2];
		address[0] = (byte) 0x82;
		address[1] = (byte) address.length;
		address[2] = 1;
		address[3] = (byte) (address.length - 4);
		address[4] = (byte) digits.length();
		address[5] = (byte) (number.startsWith("+") ? 145 : 129);
		for (int i = 0; i < digits.length(); i++) {
			address[6 + i / 2] |= (byte) ((digits.charAt(i) - '0') << (i % 2 == 0 ? 0 : 4));
		}
		if (digits.length() % 2 == 1) {
			address[address.length - 1] |= (byte) 0xF0;
		}
		out.write(address, 0, address.length);
		byte[] text = m.body.getBytes(StandardCharsets.UTF_16BE);
		byte[] data = new byte[4 + text.length];
		data[0] = (byte) 0x80;
		data[1] = (byte) data.length;
		data[2] = (byte) text.length;
		data[3] = (byte) (text.length / 2);
		System.arraycopy(text, 0, data, 4, text.length);
		out.write(data, 0, data.length);
		byte[] message = out.toByteArray();
		message[21] = (byte) (message.length - 20);
		return message;
	}
}
