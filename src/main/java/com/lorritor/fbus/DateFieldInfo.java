/*
 * Reads a date-time field. The superclass parses the shared 4-byte header. After it come a
 * big-endian 16-bit year and one unsigned byte each for month, day, hour, minute and second, which
 * are formatted into timestamp.
 */
package com.lorritor.fbus;

class DateFieldInfo extends FieldInfo {
		final FBusCalendar calendar4;
		private int year = 0;
		int month = 0;
		int day = 0;
		private int hour = 0;
		private int minute = 0;
		private int second = 0;
		String timestamp = "";
		public DateFieldInfo(FBusCalendar calendar, byte[] data, int offset) {
			super(calendar, data, offset);
			this.calendar4 = calendar; 
			// This runs after super() and after this class's field initializers, so the parsed
			// values are not reset to 0 afterwards.
			parseHeader(data, offset);
		}

		private void parseHeader(byte[] data, int offset) {
			offset += 4;
			// Needs at least 8 bytes past the header; otherwise every part stays 0 and timestamp
			// stays empty.
			if (data.length >= offset + 8) {
				year = ((int)data[offset] + 256) % 256 * 256
						+ ((int)data[offset + 1] + 256) % 256;
				offset += 2;
				month = ((int)data[offset] + 256) % 256;
				++offset;
				day = ((int)data[offset] + 256) % 256;
				++offset;
				hour = ((int)data[offset] + 256) % 256;
				++offset;
				minute = ((int)data[offset] + 256) % 256;
				++offset;
				second = ((int)data[offset] + 256) % 256;
				++offset;
				timestamp = String.format("%04d%02d%02dT%02d%02d%02d", year, month, day, hour,
					minute, second);
				}
			}
		}
