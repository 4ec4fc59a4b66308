/*
 * Parses message records that arrive one chunk at a time through sendBytes. Byte 0 is a sequence
 * number, bytes 1-2 a big-endian caption length, then come a UTF-8 caption and the body. A caption
 * with '3' at index 20 goes to parseServiceMsg and any other to parseOneSms; entries flagged
 * hasExtra land in the hold store, the rest in records. When the sequence number changes, and
 * again in configure, combineParts renumbers held records added since combineIndex. prepare resets
 * that shared state for a new transfer.
 */
package com.lorritor.fbus;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.atparser.ResponseCheckerLoader;
import com.lorritor.atparser.sms.pdu.SmsPdu;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class NokiaObexSMS implements DmiOperations {
	boolean combineEnabled = true;
	Integer pendingIndex = -1;
	private int currentSeq = -1;
	private int combineIndex = 0;
	private final int seqTagId = 999001;
	private final int partTagId = 999002;
	private final int countTagId = 999003;
	/**
	 * Reads two strings from offset 198, each ended by a 00 00 pair. Each byte pair is swapped in
	 * place first, so the big-endian UTF-16 decoder reads little-endian input; this alters the
	 * caller's buffer. The two strings are joined by a newline into one entry, and any exception
	 * returns 1.
	 */
	private int parseServiceMsg(int i, String s, ResponseBuffer data, ItemStore records,
			ItemStore holdRecords) {
		LorriTorLog.logDebug("NokiaObexSMS", "enter function ParseServiceMsg");
		int r = 1;
		try {
			int startIndex = 198;
			int i1 = startIndex;
			while (i1 +1 < data.data.length) {
				if (data.data[i1] == 0 && 0 == data.data[i1 + 1]) {
					break;
				}
				byte ch = data.data[i1];
				data.data[i1] = data.data[i1 + 1];
				data.data[i1 + 1] = ch;
				i1 += 2;
			}
			String smsc = new String(data.data, startIndex, i1 -startIndex,
					"UTF-16");
			startIndex = i1 + 2;
			i1 = startIndex;
			while (i1 +1 < data.data.length) {
				if (data.data[i1] == 0 && 0 == data.data[i1 + 1]) {
					break;
				}
				byte ch = data.data[i1];
				data.data[i1] = data.data[i1 + 1];
				data.data[i1 + 1] = ch;
				i1 += 2;
			}
			String content = new String(data.data, startIndex, i1 -startIndex,
					"UTF-16");
			smsc = smsc + "\n" + content;
			SmsEntry sms = new SmsEntry(this);
			sms.setSingle(i, "", smsc, s);
			sms.writeTo(records);
			r = 0;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LorriTorLog.logDebug("NokiaObexSMS", "exit function ParseServiceMsg");
		return r;
	}
	/**
	 * Returns 1 when the caption's character at index 26 is '4', and 0 otherwise, including for
	 * captions of 26 characters or fewer.
	 */
	int isMultipart(String caption) {
		if (caption.length() > 26) {
			return caption.substring(26, 27).equalsIgnoreCase("4") ? 1 : 0;
		} else {
			return 0;
		}
	}
	/**
	 * Bytes 6-7 plus one give the PDU size, and bytes 10-11 must equal the buffer length; the PDU
	 * is copied from offset 175. The rest must be one 3-byte header whose length runs exactly to
	 * the end, followed by type-length tags. Tags of type 4 and 0x2B add UTF-16 text to multiText.
	 */
	private int parseOneSms(int i, String s, ResponseBuffer data, ItemStore records,
			ItemStore holds) {
		LorriTorLog.logDebug("NokiaObexSMS", "enter functino ParseOneSMS");
		int r = 1;
		int len = data.data.length;
		if (len < 12) {
			r = 10002;
			return r;
		}
		// For example, bytes 0x00 0x9F give 160 PDU bytes at 175..334, so the tag header starts at
		// 335.
		int textSize = ((data.data[6] << 8 & 0xFF00) | (0xFF & data.data[7])) + 1;
		int charTag = 0xFFFF & ((data.data[10] << 8) + (0xFF & data.data[11]));
		if (charTag != data.data.length) {
			r = 10002;
			return r;
		}
		if (textSize < 0 || 175 + textSize > len) {
			r = 10002;
			return r;
		}
		int tagLen;
		ArrayList<String> multiText = new ArrayList<String>();
		byte[] PduData = new byte[textSize];
		System.arraycopy(data.data, 175, PduData, 0, textSize);
		int i1 = 175 + textSize;
		while (i1 != data.data.length) {
			if (i1 + 3 <= data.data.length) {
				charTag = 0xFFFF & ((data.data[i1 + 1] << 8)
						+ (0xFF & data.data[i1 + 2]));
				i1 += 3;
			} else {
				r = 10002;
				return r;
			}
			if (charTag >= 3 && i1 + charTag == data.data.length) {
				while (true) {
					int tagType = 0xFF & data.data[i1];
					tagLen = 0xFFFF & ((data.data[i1 + 1] << 8) + (0xFF & data.data[i1 + 2]));
					i1 += 3;
					if (((4 == tagType) || (0x2B == tagType)) && tagLen > 2
							&& i1 + tagLen <= data.data.length) {
						try {
							String aPartText = new String(data.data, i1, tagLen - 2, "UNICODE");
							if ( aPartText.length() > 0)
								multiText.add(aPartText);
						} catch (UnsupportedEncodingException e) {
							LorriTorLog.logErrorWithThrowable("NokiaObexSMS", e.getMessage(), e.getCause());
							return 10006; 
						}
					}
					
					i1 += tagLen;
					if (i1 == data.data.length) {
						// A type-8 tag in last position returns 10001 instead of building an
						// entry.
						if (8 == tagType) {
							r = 10001;
							return r;
						} else
							break;
					} else if (i1 + 3 > data.data.length) {
						r = 10002;
						return r;
					}
				}
					
			} else {
				r = 10002;
				return r;
			}
		}
		SmsEntry item = new SmsEntry(this);
		SmsPdu pdu = SmsPdu.fromBytes(PduData);
		if (pdu != null) {
			item.setFromList(i, multiText, pdu, s);
		} else {
			LorriTorLog.logWarn("NokiaObexSMS", "fail in parsing PDU");
			return 10005;					
		}
		if (item.hasExtra)
			item.writeTo(holds);
		else
			item.writeTo(records);		
		r = 0;
		LorriTorLog.logDebug("NokiaObexSMS", "exit function ParseOneSMS");
		return r;
	}
	/**
	 * Characters 8 to 15 are read as hex seconds and added to the fixed base instant, then
	 * formatted in the default time zone as yyyyMMddTHHmmss; "0000003C" there adds 60 seconds.
	 * Strings under 16 characters give an empty result.
	 */
	String convertTimestamp(String ts) {
		String ret = "";
		if (ts.length() >= 16) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
						.parse("1980-01-01 08:00:00 +0800");
				date.setTime(date.getTime()
						+ Long.valueOf(ts.substring(8, 16), 16).longValue()
						* 1000);
				ret = formatter.format(date);
				ret = ret.replace("-", "");
				ret = ret.replace(":", "");
				ret = ret.replace(" ", "T");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Renumbers field 999001 of held records from combineIndex on, grouping by position only. Each
	 * record whose value is not -1 gets a running number, which advances after as many records as
	 * the latest 999003 value; counts 2,2,3,3,3 become 1,1,2,2,2. combineIndex ends at the store
	 * size, so later calls visit only newer records, and numbering restarts at 1 on each call.
	 */
	private void combineParts(ItemStore holds) {
		if (combineEnabled && holds.size() > combineIndex) {
			int counter = 0;
			int count = 1;
			for (; combineIndex < holds.size(); ++combineIndex) {
				ItemRecord aCombine = holds.getItem(combineIndex);
				ArrayList<?> seqs = aCombine.getGroup(seqTagId);
				ItemField sq = null;
				Iterator<?> it = seqs.iterator();
				while (it.hasNext()) {
					ItemField temp = (ItemField) it.next();
					if (temp != null && temp.type == seqTagId) {
						sq = temp;
						break;
					}
				}
				if (sq != null && sq.getIntValue() != -1) {
					sq.resetToInteger(seqTagId, count);
					++counter;
					seqs = aCombine.getGroup(countTagId);
					sq = null;
					it = seqs.iterator();
					while (it.hasNext()) {
						ItemField temp = (ItemField) it.next();
						if (temp != null && temp.type == countTagId) {
							sq = temp;
							break;
						}
					}
					if (sq != null && counter >= sq.getIntValue()) {
						++count;
						counter = 0;
					}
				}
			}
		}
	}
	@Override
	public int sendString(int type, String data, ItemStore records,
			ItemStore holdRecords) {
		return 0;
	}
	@Override
	public int sendBytes(int type, byte[] data, int count, ItemStore records,
			ItemStore holdRecords) {
		int r = 10002;
		if (count > 3) {
			byte seqNum = data[0];
			// A new sequence number closes the previous transfer: held records are combined first,
			// and combineIndex then moves to the end so the next pass starts with this transfer's
			// records.
			if (seqNum != currentSeq) {
				combineParts(holdRecords);
				combineEnabled = true;
				pendingIndex = -1;
				currentSeq = seqNum;
				combineIndex = holdRecords.size();
			}
			// captionLen is unsigned 16-bit. At least one body byte must follow the caption,
			// otherwise 10002 is returned.
			int captionLen = 0xFFFF & ((data[1]<<8) + (0xFF & data[2]));			
			if (count > 3 + captionLen) {
				String caption;
				try {
					caption = new String(data, 3, captionLen, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return 1;
				}
				ResponseBuffer responseData = new ResponseBuffer();
				responseData.data = new byte[count - 3 - captionLen];
				System.arraycopy(data, 3 + captionLen, responseData.data, 0, count - 3 - captionLen);
				ItemRecord record = new ItemRecord();
				if (caption.length() > 20 && caption.substring(20, 21).compareToIgnoreCase("3") == 0) {	
					r = parseServiceMsg(seqNum, caption, responseData, records, holdRecords);
				} else {
					r = parseOneSms(seqNum, caption, responseData, records, holdRecords);
				}				
			}				        
		}
		return r;
	}
	@Override
	public int prepare(Context context, int type, String data) {
		combineEnabled = true;
		pendingIndex = -1;
		currentSeq = -1;
		combineIndex = 0;
		return 0;
	}
	@Override
	public void configure(ItemStore holds) {
		combineParts(holds);
		ResponseCheckerLoader loader = new ResponseCheckerLoader(
			"nokia_sms_combine");
		if (null != loader) {
			loader.checkResponse(holds);
		}		
	}
}
