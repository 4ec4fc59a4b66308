/*
 * Reads a text field. Its payload, after the 4-byte header, is a big-endian 16-bit character count
 * followed by that many two-byte UTF-16 units.
 */
package com.lorritor.fbus;

import com.lorritor.log.LorriTorLog;

import java.io.UnsupportedEncodingException;

class TextFieldInfo extends FieldInfo {
	final FBusCalendar calendar3;
	private int length2 = 0;
	String text = "";
	public TextFieldInfo(FBusCalendar c, byte[] data, int offset) {
		super(c, data, offset);
		calendar3 = c; 
		parseHeader(data, offset);
	}

	private void parseHeader(byte[] data, int offset) {
		offset += 4;
		if (data.length >= offset + 2) {
			int len2 = ((int)data[offset] + 256) % 256 * 256
					+ ((int)data[offset + 1] + 256) % 256;
			offset += 2;
			// The count is in two-byte units, so 5 becomes 10 bytes; if fewer bytes remain, text
			// stays empty.
			len2 *= 2;
			length2 = len2;
			if (data.length >= offset + len2) {
				try {
					text = new String(data, offset, len2, "UNICODE");
				} catch (UnsupportedEncodingException e) {
					LorriTorLog.logErrorWithThrowable("FBusCalendar::TextFieldInfo", e.getMessage(), e.getCause());
					text = "";
				}
				offset += len2;
			}
		}
		
	}

}
