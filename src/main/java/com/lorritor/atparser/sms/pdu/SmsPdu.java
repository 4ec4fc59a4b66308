package com.lorritor.atparser.sms.pdu;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A GSM 03.40 SMS-DELIVER or SMS-SUBMIT PDU as a phone lists it: the SMSC address first, then
 * the TPDU. Text in the 7-bit alphabet, 8-bit or UCS2; a user data header may mark a part of a
 * concatenated message.
 */
public class SmsPdu {
	private String number = "";
	private String body = "";
	private long timestamp = 0;
	private SmsDetail detail = null;

	/**
	 * Decodes one PDU.
	 *
	 * @param pdu the bytes, SMSC address first
	 * @return the message, or null when the bytes are no DELIVER or SUBMIT PDU
	 */
	public static SmsPdu fromBytes(byte[] pdu) {
		try {
			SmsPdu sms = new SmsPdu();
			return sms.decode(pdu) ? sms : null;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	private boolean decode(byte[] pdu) {
		int pos = 1 + (0xFF & pdu[0]);	// skip the SMSC address
		int first = 0xFF & pdu[pos++];
		int mti = first & 0x03;
		if (mti == 1) {
			pos++;	// message reference
		} else if (mti != 0) {
			return false;
		}
		int digits = 0xFF & pdu[pos++];
		int ton = 0xFF & pdu[pos++];
		int addrLen = (digits + 1) / 2;
		number = decodeAddress(pdu, pos, digits, ton);
		pos += addrLen;
		pos++;	// protocol identifier
		int dcs = 0xFF & pdu[pos++];
		if (mti == 0) {
			timestamp = decodeTimestamp(pdu, pos);
			pos += 7;
		} else {
			int vpf = (first >> 3) & 0x03;
			if (vpf == 2) {
				pos += 1;
			} else if (vpf != 0) {
				pos += 7;
			}
		}
		int udl = 0xFF & pdu[pos++];
		boolean hasHeader = (first & 0x40) != 0;
		int udhl = hasHeader ? (0xFF & pdu[pos]) + 1 : 0;
		if (hasHeader) {
			decodeHeader(pdu, pos + 1, udhl - 1);
		}
		int alphabet = alphabet(dcs);
		if (alphabet == 0) {
			int skip = (udhl * 8 + 6) / 7;
			body = udl > skip ? GsmCodec.decode(septetsFrom(pdu, pos, skip, udl - skip), 0, udl - skip) : "";
		} else {
			int len = Math.min(udl, pdu.length - pos) - udhl;
			try {
				body = new String(pdu, pos + udhl, len, alphabet == 2 ? "UTF-16BE" : "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				return false;
			}
		}
		return true;
	}

	// repacks count septets, starting at septet index start after pos, from bit 0 of a new array
	public static byte[] septetsFrom(byte[] pdu, int pos, int start, int count) {
		byte[] out = new byte[(count * 7 + 7) / 8];
		for (int i = 0; i < count; i++) {
			int bit = (start + i) * 7;
			int v = (0xFF & pdu[pos + bit / 8]) >> (bit % 8);
			if (bit % 8 > 1) {
				v |= (0xFF & pdu[pos + bit / 8 + 1]) << (8 - bit % 8);
			}
			v &= 0x7F;
			int ob = i * 7;
			out[ob / 8] |= (byte) (v << (ob % 8));
			if (ob % 8 > 1) {
				out[ob / 8 + 1] |= (byte) (v >> (8 - ob % 8));
			}
		}
		return out;
	}

	// 0 = 7-bit, 1 = 8-bit, 2 = UCS2
	private static int alphabet(int dcs) {
		if ((dcs & 0xC0) == 0) {
			return (dcs >> 2) & 0x03;
		} else if ((dcs & 0xF0) == 0xF0) {
			return (dcs & 0x04) != 0 ? 1 : 0;
		} else if ((dcs & 0xF0) == 0xE0) {
			return 2;
		}
		return 0;
	}

	private static String decodeAddress(byte[] pdu, int pos, int digits, int ton) {
		if ((ton & 0x70) == 0x50) {
			return GsmCodec.decode(pdu, pos, digits * 4 / 7);
		}
		StringBuilder sb = new StringBuilder();
		if ((ton & 0x70) == 0x10) {
			sb.append('+');
		}
		for (int i = 0; i < digits; i++) {
			int b = 0xFF & pdu[pos + i / 2];
			int d = (i % 2 == 0) ? (b & 0x0F) : (b >> 4);
			sb.append("0123456789*#abc".charAt(Math.min(d, 14)));
		}
		return sb.toString();
	}

	private static int swapped(int b) {
		return (b & 0x0F) * 10 + ((b >> 4) & 0x0F);
	}

	private static long decodeTimestamp(byte[] pdu, int pos) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2000 + swapped(pdu[pos]), swapped(pdu[pos + 1]) - 1, swapped(pdu[pos + 2]),
				swapped(pdu[pos + 3]), swapped(pdu[pos + 4]), swapped(pdu[pos + 5]));
		int tz = pdu[pos + 6];
		int quarters = swapped(tz & 0xF7);
		if ((tz & 0x08) != 0) {
			quarters = -quarters;
		}
		return c.getTimeInMillis() - quarters * 15L * 60000L;
	}

	private void decodeHeader(byte[] pdu, int pos, int len) {
		int end = pos + len;
		while (pos + 1 < end) {
			int iei = 0xFF & pdu[pos];
			int iedl = 0xFF & pdu[pos + 1];
			if ((iei == 0x00 && iedl == 3) || (iei == 0x08 && iedl == 4)) {
				SmsDetail.SegmentInfo seg = new SmsDetail.SegmentInfo();
				int p = pos + 2;
				seg.reference = 0xFF & pdu[p++];
				if (iei == 0x08) {
					seg.reference = (seg.reference << 8) | (0xFF & pdu[p++]);
				}
				seg.total = 0xFF & pdu[p++];
				seg.current = 0xFF & pdu[p];
				detail = new SmsDetail();
				detail.segmentInfo = seg;
			}
			pos += 2 + iedl;
		}
	}

	/** @return the sender (DELIVER) or recipient (SUBMIT), with "+" when international */
	public String getNumber() {
		return number;
	}

	/** @return the text without the user data header */
	public String getBody() {
		return body;
	}

	/** @return the service centre time stamp in ms (UTC), 0 for a SUBMIT PDU */
	public long getTimestamp() {
		return timestamp;
	}

	/** @return the concatenation detail, or null when the message is no part of a longer one */
	public SmsDetail getDetail() {
		return detail;
	}
}
