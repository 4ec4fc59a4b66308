package com.lorritor.atparser.sms.pdu;

/**
 * GSM 03.38 default alphabet: unpacks 7-bit septets and maps them, with the 0x1B escape to the
 * extension table, to text.
 */
public class GsmCodec {

	private static final String BASIC =
		"@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5" +
		"\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9" +
		" !\"#\u00a4%&'()*+,-./0123456789:;<=>?" +
		"\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7" +
		"\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

	/**
	 * Unpacks septets from the packed bytes starting at offset and decodes them.
	 *
	 * @param data packed user data
	 * @param offset first byte of the packed data
	 * @param septets number of septets to read
	 * @return decoded text
	 */
	public static String decode(byte[] data, int offset, int septets) {
		byte[] unpacked = new byte[septets];
		int n = 0;
		for (int i = 0; i < septets; i++) {
			int bit = i * 7;
			int idx = offset + bit / 8;
			if (idx >= data.length) {
				break;
			}
			int shift = bit % 8;
			int value = (0xFF & data[idx]) >> shift;
			if (shift > 1 && idx + 1 < data.length) {
				value |= (0xFF & data[idx + 1]) << (8 - shift);
			}
			unpacked[n++] = (byte) (value & 0x7F);
		}
		return decodeSeptets(unpacked, 0, n);
	}

	/**
	 * Decodes unpacked text: one septet in each byte.
	 */
	public static String decodeSeptets(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		boolean escape = false;
		for (int i = offset; i < offset + length && i < data.length; i++) {
			int value = 0x7F & data[i];
			if (escape) {
				sb.append(extension(value));
				escape = false;
			} else if (value == 0x1B) {
				escape = true;
			} else {
				sb.append(BASIC.charAt(value));
			}
		}
		return sb.toString();
	}

	private static char extension(int value) {
		switch (value) {
		case 0x0A: return '\f';
		case 0x14: return '^';
		case 0x28: return '{';
		case 0x29: return '}';
		case 0x2F: return '\\';
		case 0x3C: return '[';
		case 0x3D: return '~';
		case 0x3E: return ']';
		case 0x40: return '|';
		case 0x65: return '\u20ac';
		default: return ' ';
		}
	}
}
