/*
 * Reads a timestamp field: the 4 bytes after the shared header form one unsigned big-endian 32-bit
 * value. It is held in a long so values above 2^31 stay positive, and short input leaves it 0.
 */
package com.lorritor.fbus;

class TimestampFieldInfo extends FieldInfo{
	final FBusCalendar calendar2;
	long timestamp;
	public TimestampFieldInfo(FBusCalendar c,
			byte[] data, int offset) {
		super(c, data, offset);
		calendar2 = c;
		
		parseHeader(data, offset);
		
	}
	
	private void parseHeader(byte[] data, int offset) {
		offset += 4;
		if (data.length >= offset + 4) {
			long hour = ((long)data[offset] + 256) % 256 * 65536 * 256 
					+ ((long)data[offset + 1] + 256) % 256 * 65536 
					+ ((long)data[offset + 2] + 256) % 256 * 256
					+ ((long)data[offset + 3] + 256) % 256;				
			offset += 4;
			timestamp = hour;
		}		
	}

}
