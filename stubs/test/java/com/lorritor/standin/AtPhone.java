// Stand-in (test side) for a Samsung phone's calendar and SMS AT commands on its dial-up port.
package com.lorritor.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a Samsung feature phone's calendar and SMS store on its dial-up port (OldPhone
 * hands it the AT commands it does not answer itself). It answers from the events and messages
 * given to the OldPhone:
 * - AT+SSHI? gives the number of schedule entries and the capacity; AT+SSHR=first,last lists the
 *   entries in that range of indexes (from 1), one +SSHR line each: index, category (0 = event),
 *   title byte length, title, location byte length, location, start year, month, day, hour,
 *   minute, the same for the end, reminder unit (1 minutes, 2 hours, 3 days, 4 weeks) and value,
 *   repeat (0 none, 3 daily, 4 weekly, 5 monthly, 6 yearly) and the repeat's last year, month, day.
 * - AT+CMGF=0 selects PDU mode; AT+CPMS? gives the number of stored PDUs; AT+CMGL=4 lists every
 *   PDU: +CMGL: index,folder (0 inbox, 1 draft, 2 outbox, 3 sent),,TPDU length, then the GSM
 *   03.40 PDU in hex (SMS-DELIVER for the inbox, SMS-SUBMIT for the other folders, 7-bit
 *   alphabet). A text longer than 160 characters is stored as 153-character parts carrying a
 *   concatenation header (reference, parts, part).
 */
public class AtPhone {
	/** One schedule entry; times are yyyyMMddHHmm, until yyyyMMdd or "". */
	public static class Event {
		final String title, location, start, end, until;
		final int reminderMinutes, repeat;

		Event(String title, String location, String start, String end, int reminderMinutes, int repeat, String until) {
			this.title = title;
			this.location = location;
			this.start = start;
			this.end = end;
			this.reminderMinutes = reminderMinutes;
			this.repeat = repeat;
			this.until = until;
		}
	}

	/** One message: folder 0 inbox, 1 draft, 2 outbox, 3 sent; time yyMMddHHmmss (inbox). */
	public static class Sms {
		final int folder;
		final String number, time, body;

		Sms(int folder, String number, String time, String body) {
			this.folder = folder;
			this.number = number;
			this.time = time;
			this.body = body;
		}
	}

	private static final String OK = "\r\nOK\r\n";

	/** The answer to one command, or null when the phone does not know it. */
	static String answer(OldPhone phone, String cmd) {
		String upper = cmd.toUpperCase();
		if (upper.equals("AT+SSHI?")) {
			return "\r\n+SSHI: " + phone.events.size() + ",300\r\n" + OK;
		} else if (upper.startsWith("AT+SSHR=")) {
			return schedule(phone.events, cmd.substring(8));
		} else if (upper.equals("AT+CMGF=0")) {
			return OK;
		} else if (upper.equals("AT+CPMS?")) {
			int n = pdus(phone.messages).size();
			return "\r\n+CPMS: \"ME\"," + n + ",200,\"ME\"," + n + ",200,\"ME\"," + n + ",200\r\n" + OK;
		} else if (upper.equals("AT+CMGL=4")) {
			StringBuilder answer = new StringBuilder("\r\n");
			List<String[]> pdus = pdus(phone.messages);
			for (int i = 0; i < pdus.size(); i++) {
				String hex = pdus.get(i)[1];
				answer.append("+CMGL: ").append(i + 1).append(',').append(pdus.get(i)[0]).append(",,")
						.append(hex.length() / 2 - 1).append("\r\n").append(hex).append("\r\n");
			}
			return answer.append(OK).toString();
		}
		return null;
	}

	static String schedule(List<Event> events, String range) {
		String[] bounds = range.split(",");
		int first = Integer.parseInt(bounds[0].trim());
		int last = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : first;
		StringBuilder answer = new StringBuilder("\r\n");
		for (int i = first; i <= last && i <= events.size(); i++) {
			Event e = events.get(i - 1);
			int unit = 0;
			int value = 0;
			if (e.reminderMinutes >= 0) {
				int[] sizes = {10080, 1440, 60, 1};
				for (int u = 0; u < sizes.length; u++) {
					if (e.reminderMinutes % sizes[u] == 0) {
						unit = 4 - u;
						value = e.reminderMinutes / sizes[u];
						break;
					}
				}
			}
			answer.append("+SSHR: ").append(i).append(",0,")
					.append(text(e.title)).append(',').append(text(e.location)).append(',')
					.append(dateTime(e.start)).append(',').append(dateTime(e.end)).append(',')
					.append(unit).append(',').append(value).append(',')
					.append(e.repeat == 0 ? 0 : e.repeat + 2).append(',')
					.append(e.until.isEmpty() ? ",," : e.until.substring(0, 4) + "," + Integer.parseInt(e.until.substring(4, 6))
							+ "," + Integer.parseInt(e.until.substring(6, 8)))
					.append("\r\n");
		}
		return answer.append(OK).toString();
	}

	private static String text(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length + "," + s;
	}

	private static String dateTime(String t) {
		return t.substring(0, 4) + "," + Integer.parseInt(t.substring(4, 6)) + "," + Integer.parseInt(t.substring(6, 8))
				+ "," + Integer.parseInt(t.substring(8, 10)) + "," + Integer.parseInt(t.substring(10, 12));
	}

	/** Every stored PDU as {folder, hex}, a long message as its parts. */
	static List<String[]> pdus(List<Sms> messages) {
		List<String[]> pdus = new ArrayList<String[]>();
		int reference = 0;
		for (Sms m : messages) {
			if (m.body.length() <= 160) {
				pdus.add(new String[] {String.valueOf(m.folder), pdu(m, null, m.body)});
				continue;
			}
			reference++;
			int parts = (m.body.length() + 152) / 153;
			for (int p = 0; p < parts; p++) {
				byte[] header = {5, 0, 3, (byte) reference, (byte) parts, (byte) (p + 1)};
				String part = m.body.substring(p * 153, Math.min(m.body.length(), (p + 1) * 153));
				pdus.add(new String[] {String.valueOf(m.folder), pdu(m, header, part)});
			}
		}
		return pdus;
	}

	/** SMS-DELIVER (inbox) or SMS-SUBMIT, no service centre address, 7-bit alphabet. */
	static String pdu(Sms m, byte[] header, String text) {
		StringBuilder hex = new StringBuilder("00");
		boolean deliver = m.folder == 0;
		int first = (deliver ? 0x04 : 0x01) | (header != null ? 0x40 : 0);
		hex.append(String.format("%02X", first));
		if (!deliver) {
			hex.append("00"); // message reference
		}
		String digits = m.number.replace("+", "");
		hex.append(String.format("%02X%02X", digits.length(), m.number.startsWith("+") ? 0x91 : 0x81));
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			hex.append(padded.charAt(i + 1)).append(padded.charAt(i));
		}
		hex.append("0000"); // protocol identifier, data coding 7-bit
		if (deliver) {
			String ts = m.time + "00"; // yyMMddHHmmss, time zone 0
			for (int i = 0; i < ts.length(); i += 2) {
				hex.append(ts.charAt(i + 1)).append(ts.charAt(i));
			}
		}
		int headerSeptets = header == null ? 0 : (header.length * 8 + 6) / 7;
		int septets = headerSeptets + text.length();
		byte[] ud = new byte[(septets * 7 + 7) / 8];
		int bit = 0;
		if (header != null) {
			for (byte b : header) {
				bit = put(ud, bit, b & 0xFF, 8);
			}
		}
		bit = headerSeptets * 7;
		for (int i = 0; i < text.length(); i++) {
			int code = GSM.indexOf(text.charAt(i));
			bit = put(ud, bit, code < 0 ? 0x3F : code, 7);
		}
		hex.append(String.format("%02X", septets));
		for (byte b : ud) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/** Writes value's low bits from bit position pos on, least significant first. */
	private static int put(byte[] out, int pos, int value, int bits) {
		for (int b = 0; b < bits; b++, pos++) {
			if ((value >> b & 1) != 0) {
				out[pos / 8] |= 1 << (pos % 8);
			}
		}
		return pos;
	}

	/** The GSM 03.38 default alphabet, by code (0x1B is the escape to the extension table). */
	private static final String GSM = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
			+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";
}
