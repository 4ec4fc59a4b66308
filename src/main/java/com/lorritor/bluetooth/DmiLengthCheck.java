/*
 * Treats a reply as complete when bytes 1 and 2, read as a big-endian unsigned length, equal the
 * number of bytes received.
 */
package com.lorritor.bluetooth;

class DmiLengthCheck implements DataChecker {
	DmiLengthCheck(BtQuery btQuery) {
		this.btQuery = btQuery;
	}

	final BtQuery btQuery;
	@Override
	public boolean isComplete(byte[] buffer) {
		return (buffer.length >= 3 && (((buffer[1] << 8) & 0xFF00) | buffer[2]
				& 0xFF) == buffer.length);
	}
}
