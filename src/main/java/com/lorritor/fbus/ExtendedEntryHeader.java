/*
 * Reads an extended entry header from a byte array: an unsigned type byte, a big-endian 16-bit id
 * at offsets 2 and 3, a flag byte at offset 5 and a count byte at offset 9.
 */
package com.lorritor.fbus;

class ExtendedEntryHeader {
	final FBusPhoneBook owner;
	private int recordType;
	private int recordId;
	int flag;
	int count;
	
	public ExtendedEntryHeader( FBusPhoneBook section, byte[] m, int offset) {
		owner = section;
		recordType = 0;
		recordId = 0;
		flag = 0;
		count = 0;
		parse(m, offset);
	}

	private void parse(byte[] m, int offset) {
		// Adding 256 and then taking the result mod 256 turns a signed Java byte into 0..255, so
		// -1 becomes 255.
		recordType = (m[offset] + 256) % 256;
		// big-endian 16-bit id
		recordId = ((m[offset + 2] + 256) % 256) * 256 + ((m[offset + 3] + 256) % 256);
		flag = (m[offset + 5] + 256) % 256;
		count = (m[offset + 9] + 256) % 256;
	}

}
