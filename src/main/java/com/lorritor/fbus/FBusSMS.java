/*
 * Turns one received SMS record into an ItemRecord. sendBytes passes the whole array to
 * parseDeliverPdu, which reads fixed header bytes and then walks type-length blocks, handing user
 * data, timestamps and the sender address to the helpers below. Each helper returns 0 or an error
 * code, and the first nonzero code ends the parse. After a successful parse, fields 999001, 999003
 * and 999002 are always present, defaulting to -1, 0 and 0.
 */
package com.lorritor.fbus;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.atparser.sms.pdu.GsmCodec;
import com.lorritor.atparser.sms.pdu.SmsPdu;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;

import java.io.UnsupportedEncodingException;

public class FBusSMS implements DmiOperations {
	/**
	 * Reads a big-endian 16-bit year, then month, day, hour, minute and second as one unsigned
	 * byte each, and stores them in field 5 as yyyyMMddTHHmmssZ. A length under 7, or an array too
	 * short for it, gives 10002.
	 */
	private int parseSctsTimestamp(byte[] data,
			int offset, int length, ItemRecord record) {
		int i = 0;
		if ((length >= 7) && (data.length >= offset + length)) {
			int j = offset + 1;
			int k = (0xFF00 & data[offset] << 8) | (0xFF & data[j]);
			int m = j + 1;
			Object[] args = new Object[6];
			args[0] = Integer.valueOf(k);
			j = m + 1;
			args[1] = Integer.valueOf(0xFF & data[m]);
			m = j + 1;
			args[2] = Integer.valueOf(0xFF & data[j]);
			j = m + 1;
			args[3] = Integer.valueOf(0xFF & data[m]);
			m = j + 1;
			args[4] = Integer.valueOf(0xFF & data[j]);
			j = m + 1;
			args[5] = Integer.valueOf(0xFF & data[m]);
			record.addStringField(5, String.format("%04d%02d%02dT%02d%02d%02dZ", args));
		} else {
			i = 10002;
		}
		return i;
	}
	
	/**
	 * The block is a type byte, a length byte, then content from byte 2; a zero byte 2 writes only
	 * the default part fields. Encoding 1 decodes with GsmCodec and encoding 2 as UTF-16. With
	 * hasHeader, bytes 7, 8 and 9 go to fields 999001, 999003 and 999002.
	 */
	private int parseUserData(byte[] data,
			int offset, int encoding, boolean hasHeader, ItemRecord record) {
		if ((0xFF & data[(offset + 2)]) > 0) {
			int j;
			if (1 == encoding) {
				if (hasHeader) {
					record.addIntField(999001, 0xFF & data[(offset + 7)]);
					record.addIntField(999003, 0xFF & data[(offset + 8)]);
					record.addIntField(999002, 0xFF & data[(offset + 9)]);
					// Seven septets are 49 bits, enough to span the six header bytes, so a count
					// of 20 leaves 13 characters.
					int septets = (0xFF & data[(offset + 3)]) - 7;
					String text = septets > 0 ? GsmCodec.decode(SmsPdu.septetsFrom(data, offset + 4, 7, septets), 0, septets) : "";
					record.addStringField(7, text);
				}
				else {
					record.addIntField(999001, -1);
					record.addIntField(999003, 0);
					record.addIntField(999002, 0);
					String text = GsmCodec.decode(data, offset + 4, 0xFF & data[(offset + 3)]);
					record.addStringField(7, text);
				}
			} else if (2 == encoding) {
				// Here byte 2 is the text's byte length, header included; for example 26 minus the
				// 6 header bytes leaves 20 bytes, which is 10 UTF-16 characters.
				j = 0xFF & data[(offset + 2)];
				String text;
				if (hasHeader) {
					j -= 6;
					record.addIntField(999001, 0xFF & data[(offset + 7)]);
					record.addIntField(999003, 0xFF & data[(offset + 8)]);
					record.addIntField(999002, 0xFF & data[(offset + 9)]);
					try {
						if (offset + 10 + j > data.length)
							return 10002;
						text = new String(data, offset + 10, j, "UNICODE");
						record.addStringField(7, text);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return 1;
					}
				} else {
					record.addIntField(999001, -1);
					record.addIntField(999003, 0);
					record.addIntField(999002, 0);
					try {
						if (offset + 4 + j > data.length)
							return 10002;
						text = new String(data, offset + 4, j, "UNICODE");
						record.addStringField(7, text);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return 1;
					}
				}
			}
		} else {
			record.addIntField(999001, -1);
			record.addIntField(999003, 0);
			record.addIntField(999002, 0);
		}
		return 0;
	}
	
	/**
	 * Byte 0 is the digit count and byte 1 the type; a type of 111 or 145 adds a leading '+'.
	 * Digits sit two per byte, low nibble first. A nibble of 10 becomes '*', 11 becomes '#', and
	 * other values above 9 are dropped, so count 3 with bytes 0x21 0xF3 gives "123".
	 */
	private int parseAddress(byte[] data, int offset, ItemRecord record) {
		int i = 0xFF & data[offset];
		if (data.length >= offset + i) {
			int j = 0xFF & data[(offset + 1)];
			String number = "";
			if ((111 == j) || (145 == j)) 
				number = "+";
			int k = offset + 2;
			for (int m = 0; m < i; ++m) {
				j = 0xF & data[k];
				if (j < 10) {
					Object[] args = new Object[1];
					args[0] = Integer.valueOf(j + 0x30);
					number = number + String.format("%c", args);
				} else if (10 == j) {
					// 2a
					number = number + "*";
				} else if (11 == j) {
					// 23
					number = number + "#";
				}
				if (++m < i) {
					j = 0xF & (data[k] >> 4);
					if (j < 10){
						Object[] args = new Object[1];
						args[0] = Integer.valueOf(j + 0x30);
						number = number + String.format("%c", args);
					} else if (10 == j) {
						number = number + "*";
					} else if (11 == j) {
						number = number + "#";
					}
				} else {
					break;
				}
				k++;
			}
			if (number.length() > 0)
				record.addStringField(3, number);
			return 0;
		}
		return 10002;
	}
	
	/**
	 * Requires byte 21 plus 20 to equal the array length. Byte 13 of 2, 3 or 4 stores 3 in field
	 * 2, else 1. Field 1 is 1 only when field 2 is 1 and byte 11 is 3. Bit 0x40 of byte 22 marks a
	 * user-data header.
	 */
	private int parseDeliverPdu(byte[] data, ItemRecord record) {
		int i = 0;
		int j = 0xFF & data[21];
		if ((data.length <= 22) || (j + 20 != data.length))
			return 10002;
		switch(data[13]) {
		case 2:
		case 3:
		case 4:
			j = 3;
			break;
		default:
			j = 1;
		}
		boolean k;
		if ((data[22] & 0x40) == 64) 
			k = true;
		else
			k = false;
		int m;
		if ((j == 1) && (data[11] == 3)) 
			m = 1;
		else
			m = 0;
		record.addIntField(2, j);
		record.addIntField(1, m);
		// Byte 20 of 2 means blocks start at 28 with the coding byte at 25. Any other value means
		// a packed timestamp at 25, blocks from 36 and the coding byte at 24. A coding byte of 8
		// selects encoding 2.
		if (0 == data[20])
			j = 1;
		else if (2 == data[20])
			j = 2; 
		else
			j = 1;
		int n = 28;
		if (1 == j) {
			i = parseBcdTimestamp(data, 25, 6, record);
			if (0 != i) 
				return i;
			n = 36;
			if (8 == data[24])
				j = 2;
			else
				j = 1;
		} else if (8 == data[25]) {
			j = 2;
		} else {
			j = 1;
		}
		boolean noUserData = true;
		// Each block's length byte counts the whole block, so a zero length would never advance n.
		// A zero length or a block running past the end gives 10002, and unknown types are
		// skipped.
		for (; n + 1 < data.length;) {
			m = 0xFF & data[(n + 1)];
			if ((m == 0) || (data.length < n + m)) { /*length*/
				i = 10002;
				return i;
			}
			int i1 = 0xFF & data[n];
			switch(i1) {
			case 128:
				i = parseUserData(data, n, j, k, record);
				if (0 == i) {
					noUserData = false;
					break;
				}
				return i;
			case 132:
				if (m > 2) {
					i = parseSctsTimestamp(data, n + 2, m - 2, record);
					if (0 != i) 
						return i;
				}
				break;
			case 130:
				if (data[(n + 3)] > 0) {
					i1 = data[(n + 2)];
					if (1 == i1) { /*type*/
						i = parseAddress(data, n + 4, record);
						if (0 != i) 
							return i;
					}
				}
			}
			n += m; /*length*/
		}
		
		if (noUserData) {
			record.addIntField(999001, -1);
			record.addIntField(999003, 0);
			record.addIntField(999002, 0);
		}
		return i;
	}
	
	/**
	 * Each byte holds two decimal digits with the low nibble as the tens, so 0x21 reads as 12, and
	 * the year gets 2000 added. Any length other than 6 gives 10002.
	 */
	private int parseBcdTimestamp(byte[] data,
			int offset, int length, ItemRecord record) {
		int i = 0;
		if ((length == 6) && (data.length >= offset + length)) {
			// semi-octets are swapped: the high nibble holds the units digit
			int j = offset + 1;
			int k = 0xFF & data[offset];
			int year = k & 0xF;
			year = 2000 + year * 10 + (0xF & k >> 4);
			k = j + 1;
			int m = 0xFF & data[j];
			j = k + 1;
			int n = 0xFF & data[k];
			k = j + 1;
			int h = 0xFF & data[j];
			j = k + 1;
			int i1 = 0xFF & data[k];
			k = j + 1;
			int i2 = 0xFF & data[j];
			record.addStringField(5, String.format("%04d%02d%02dT%02d%02d%02dZ",
					year,
					(0xF & m >> 4) + (m & 0xF) * 10,
					(0xF & n >> 4) + (n & 0xF) * 10,
					(0xF & h >> 4) + (h & 0xF) * 10,
					(0xF & i1 >> 4) + (i1 & 0xF) * 10,
					(0xF & i2 >> 4) + (i2 & 0xF) * 10));
		} else {
			i = 10002;
		}
		return i;
	}
	
	@Override
	public int sendString(int type, String str, ItemStore records,
			ItemStore incomingRecords) {
		return 0;
	}
	
	@Override
	public int sendBytes(int type, byte[] data, int offset, ItemStore records,
			ItemStore incomingRecords) {
		// type and offset are not used. A failed parse drops the record and reports 1, whatever
		// code the helper returned.
		int retVal = 0;
		ItemRecord item = new ItemRecord();
		retVal = parseDeliverPdu(data, item);
		if (0 == retVal) {
			records.addItem(item);
		} else {
			retVal = 1;
		}
		return retVal;
	}
	
	@Override
	public int prepare(Context context, int type, String data) {
		return 0;
	}

	@Override
	public void configure(ItemStore records) {
		
	}

}
