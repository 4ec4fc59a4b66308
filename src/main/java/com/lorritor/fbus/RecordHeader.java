/*
 * Reads a four-byte record header: an unsigned type byte, one skipped byte, then a big-endian
 * 16-bit length. For example, the bytes 01 00 01 02 give type 1 and length 258.
 */
package com.lorritor.fbus;

class RecordHeader {
	final FBusPhoneBook owner;
	int type;
	int length;
	
	public RecordHeader(FBusPhoneBook section, byte[] buf, int offset) {
		owner = section;
		type = 0;
		length = 0;
		parse(buf, offset);
	}
	
	private void parse(byte[] buf, int offset) {
		type = (buf[offset] + 256) % 256;
		offset++; 
		offset++; 
		// big-endian 16-bit length
		int value = (buf[offset] + 256) % 256;
		offset++; 
		length = value * 256 + ((buf[offset] + 256) % 256);
		offset++;
	}
}
