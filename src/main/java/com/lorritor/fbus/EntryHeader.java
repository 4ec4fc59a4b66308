/*
 * Reads an entry header from a byte array: an unsigned type byte, a big-endian 16-bit id at
 * offsets 2 and 3, and the header's last byte, whose position depends on the given length.
 */
package com.lorritor.fbus;

class EntryHeader {
	final FBusPhoneBook owner;
	private int recordType;
	private int recordId;
	int value;
	int size;
	
	public EntryHeader(FBusPhoneBook section, byte[] buf, int offset, int len) {
		owner = section;
		recordType = 0;
		recordId = 0;
		value = 0;
		size = len;
		// A length of -1 selects the default six-byte header, so value comes from offset + 5.
		if( -1 == size ) {
			size = 6;
		}
		parse(buf, offset);
	}

	private void parse(byte[] buf, int offset) {
		recordType = (buf[offset] + 256) % 256;
		// big-endian 16-bit id
		recordId = ((buf[offset + 2] + 256) % 256) * 256 + ((buf[offset + 3] + 256) % 256);
		// last byte of the header
		value = (buf[size-1+offset] + 256) % 256;
	}
}
