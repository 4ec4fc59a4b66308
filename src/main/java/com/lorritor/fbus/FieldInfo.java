/*
 * Parses the 4-byte header shared by the field classes: an unsigned type code, a subtype and a
 * big-endian 16-bit length. Subclasses read their payload starting 4 bytes later.
 */
package com.lorritor.fbus;

class FieldInfo {
		final FBusCalendar calendar;
		int typeCode;
		int subType;
		int length;
		public FieldInfo(FBusCalendar c, byte[] data, int offset) {
			calendar = c;
			typeCode = 0;
			subType = 0;
			length = 0;
			parseHeader(data, offset);
		}
		private void parseHeader(byte[] data, int offset) {
			// With fewer than 4 bytes available, all three values stay 0.
			if (data.length >= offset + 4) {
				typeCode = ((int)data[offset] + 256) % 256;
				++offset;
				subType = ((int)data[offset] + 256) % 256;
				length = ((int)data[offset + 1] + 256) % 256 * 256
						+ ((int)data[offset + 2] + 256) % 256;				
				offset += 3;
			}			
		}
	}
