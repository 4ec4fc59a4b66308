/*
 * Decodes a numeric field: after FieldInfo's constructor runs, parseHeader folds the bytes past
 * the 4-byte header into integer.
 */
package com.lorritor.fbus;

class IntegerFieldInfo extends FieldInfo {
	final FBusCalendar calendar5;
	long integer;
	public IntegerFieldInfo(FBusCalendar c, byte[] data, int offset) {
		super(c, data, offset);
		calendar5 = c;
		parseHeader(data, offset);
	}

	// the value fills the field after its 4-byte header, big-endian
	private void parseHeader(byte[] data, int offset) {
		int end = Math.min(offset + length, data.length);
		offset += 4;
		integer = 0;
		for (; offset < end; offset++) {
			// Each byte is made unsigned and shifted in, e.g. 0x01 0x02 gives 258.
			integer = integer * 256 + ((int)data[offset] + 256) % 256;
		}
	}
}
