/*
 * Converts a string according to a named decode type. "base64" gives UTF-16 text after swapping
 * each byte pair, "ucshex" takes four hex digits per character, and any other type is treated as a
 * charset name for re-decoding the string's default-encoded bytes. Null input returns null, and an
 * unsupported charset returns the input unchanged.
 */
package com.lorritor.atparser;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class DecodeUtils {
	String result;

	public DecodeUtils() {
		result = null;
	}

	public String decode(String decodeType, String str) {

		result = str;
		if (str != null) {
			try {
				if ("base64".equalsIgnoreCase(decodeType)) {
					byte[] buf = Base64.decode(str, Base64.DEFAULT);
					SwitchByte(buf, 0, buf.length);
					// The last two decoded bytes are dropped before the text is built.
					result = new String(buf, 0, buf.length - 2, "UNICODE");
				} else if ("ucshex".equalsIgnoreCase(decodeType)) {
					result = hexToString(str);
				} else {
					result = new String(str.getBytes(), decodeType);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private void SwitchByte(byte[] buffer, int iStart, int iEnd) {
		if (iStart >= buffer.length - 1)
			return;

		if (iEnd > buffer.length)
			iEnd = buffer.length;

		// Swaps each adjacent pair in place, leaving an odd trailing byte alone: {1,2,3} becomes
		// {2,1,3}.
		for (int i = iStart; i < iEnd - 1; i += 2) {
			byte temp = buffer[i];
			buffer[i] = buffer[i + 1];
			buffer[i + 1] = temp;
		}
	}

	private String hexToString(String original) {
		String result = "";
		int i;
		char hexStr;
		// Input shorter than one four-digit group gives "".
		if (original == null || original.length() < 4)
			return result;

		StringBuffer sb = new StringBuffer();
		for (i = 0; i < original.length(); i += 4) {
			int len = i + 4;
			if (len > original.length())
				len = original.length();
			// Each group of four hex digits becomes one char, so "00410042" gives "AB". A short
			// final group is parsed as it stands.
			hexStr = (char) Integer.parseInt(original.substring(i, len), 16);
			sb.append(hexStr);
		}
		return sb.toString();
	}
}
