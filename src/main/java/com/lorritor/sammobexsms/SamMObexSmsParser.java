/*
 * Decodes a tagged binary SMS stream, chunk by chunk, into ItemRecord messages and adds each
 * finished one to the ItemStore passed to sendBytes. A 23-byte begin marker resets the session ID,
 * the expected total, the counter and the current record. Data chunks are then scanned for
 * optional fixed-size and length-prefixed fields, and a closing tag commits the record. A chunk
 * that ends mid-field is kept in m_remainData and put in front of the next chunk, so chunks must
 * arrive in stream order. The end marker checks that the session, the count and the leftover bytes
 * agree, and prepare clears all of this state.
 */
package com.lorritor.sammobexsms;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SamMObexSmsParser implements DmiOperations
{
	/**
	 * Set by the begin marker as its session byte minus 0x90, e.g. 0x91 gives 1, and stored in
	 * every committed record.
	 */
	private int m_nSessionID = -1;
	private long m_nTotalCount = 0;
	/**
	 * Number of closing tags seen since the begin marker; the end marker compares it with
	 * m_nTotalCount.
	 */
	private long m_nCurrentCount = 0;
	private ItemRecord m_currentMessage = null;
	/**
	 * Unparsed tail of the previous chunk, starting at the tag of an incomplete field; null when
	 * the last chunk ended on a field boundary.
	 */
	private byte[] m_remainData = null;	

	public SamMObexSmsParser()
	{
	}
	
	/**
	 * Copies allData from beginIndex up to total, which is the logical length and can be shorter
	 * than allData.length.
	 */
	private void saveRemainder(byte[] allData, int beginIndex, int total)
	{
		int remainLength = total-beginIndex;
		m_remainData = new byte[remainLength];
		System.arraycopy(allData, beginIndex, m_remainData, 0, remainLength);
	}

	/**
	 * True when an 8-byte field fits at position, or a complete 5-byte closing tag is there.
	 */
	private boolean fieldFits(byte[] data, int position, int nLen)
	{
		// The 5-byte alternative lets a message close when fewer than 8 bytes remain, e.g. exactly
		// 5 bytes left that hold the closing tag.
		return position+8 <= nLen || (position+5 <= nLen && data[position] == (byte)0x81 &&
			data[position+1] == (byte)0x02 && data[position+2] == (byte)0x7F && data[position+3] == (byte)0x04);
	}

    @Override
    public int sendString(int subModule, String data, ItemStore _store, ItemStore scope)
    {
        // String input is not parsed; this always reports 1.
        return 1;
    }
    
    /**
     * Parses a chunk of SamMObex SMS data.
     */
    @Override
    public int sendBytes(int subModule, byte[] data, int length, ItemStore store, ItemStore scope)
	{
    	LorriTorLog.logInfo("SamMObexSmsParser", "enter function parse");
    	// A null array or a length outside 0..data.length is rejected before any state changes.
    	if(null == data || length < 0 || length > data.length)
    	{
    		LorriTorLog.logWarn("SamMObexSmsParser", "exit function parse, return is 1");
    		return 1;
    	}

    	int nLen = length;
    	//parse beginTag and endTag for message
    	if(data.length == 23 && data[0] == (byte)0xFD && data[22] == (byte)0xFD)
    	{
    		String strData = new String(data, 1, 16);
    		if("FDSAMMOBEXSMSBEG".equals(strData))
    		{
    			this.m_nSessionID = (data[17]&0xFF)-0x90;
				// Unsigned big-endian 32-bit count; the masks keep sign extension out, e.g. bytes
				// 00 00 01 2C give 300.
				this.m_nTotalCount =(((((long)data[18]<<24)&0xFF000000L) |
									    (((long)data[19]<<16)&0xFF0000L) |
									    (((long)data[20]<<8)&0xFF00L) |
									      (long)(data[21]&0xFF)));
				this.m_nCurrentCount = 0;
				// The fresh record is the one later data chunks fill; a remainder left from an
				// earlier session is dropped.
				this.m_currentMessage = new ItemRecord();
				m_remainData = null;
				return 0;				
    		}
    		else if("FDSAMMOBEXSMSEND".equals(strData))
    		{
    			int endSessionId = ( data[17] & 0xFF)-0x90;
				long totalRecords = ((((long)data[18]<<24)&0xFF000000L) |
									(((long)data[19]<<16)&0xFF0000L) |
									(((long)data[20]<<8)&0xFF00L) |
									(long)(data[21]&0xFF));
				// A marker from another session, or one with a different total, fails with 1.
				if(endSessionId != this.m_nSessionID || totalRecords != this.m_nTotalCount)
				{
					return 1;
				}
				// Success needs every announced message committed and no half-filled record;
				// leftover bytes give 1, while a count shortfall or a partly filled record gives
				// 10002.
				if(this.m_nTotalCount == this.m_nCurrentCount && this.m_currentMessage.countItems() <= 0 )
				{
					//data left over after the last message
					if(null != m_remainData)
					{
						return 1;
					}
					else
					{
						return 0;
					}
				}
				else
				{
					return 10002;
				}
    		}
    	}
    	if(null != m_remainData)
    	{
    		// The saved tail goes first so a field split across chunks is parsed as one, e.g. 6
    		// saved bytes plus a 20-byte chunk give nLen 26.
    		int dataLen = nLen+m_remainData.length;
    		byte[] buffer = new byte[dataLen];
    		System.arraycopy(m_remainData, 0, buffer, 0, m_remainData.length);
    		System.arraycopy(data, 0, buffer, m_remainData.length, nLen);
    		data = buffer;
    		nLen = dataLen;
    		m_remainData = null;
    	}
    		int position = 0;
    		int subLen = 0;//record sublength of current position
    		int lastPosition = -1;
    		// Each field is optional: a matching tag is skipped or consumed, otherwise parsing
    		// moves on to the next field. Whenever the next fixed-size check runs past nLen and no
    		// closing tag fits, the rest is saved and 0 is returned.
    		while(position < nLen)
    		{
				// A pass that consumes nothing has met an unknown field.
				if(position == lastPosition)
				{
					return 1;
				}
				lastPosition = position;
				//begin of int record
				if(position+5 <= nLen && data[position+0] == (byte)0x81 && //type int
					data[position+1] == (byte)0x02 &&
					data[position+2] == (byte)0x02 &&
					data[position+3] == (byte)0x18 &&
					(data[position+4] == (byte)0x01 || //SmsType
					data[position+4] == (byte)0x02))
				{
					// The 5-byte SmsType tag, value 1 or 2, is skipped without storing anything.
					position += 5;
				}
				
				// From here each step needs fieldFits; when it fails, the matching else saves the
				// bytes from position onward and returns 0 to wait for more.
				if(fieldFits(data, position, nLen))
				{
    				if(data[position+0] == (byte)0x81 && //type int
    				   data[position+1] == (byte)0x08 &&
    				   data[position+2] == (byte)0x02 &&
    				   data[position+3] == 0x01) //SAM-RecordStatus
    				{
    					// RecordStatus is skipped; its 4 value bytes are not read.
    					position += 8;
    				}
					
					if(fieldFits(data, position, nLen))
					{
						//SmsText
						if(data[position+0] == (byte)0x81 && //type string
		    			   data[position+1] == (byte)0x01 &&
		    			   data[position+2] == (byte)0x02 &&
		    			   data[position+3] == 0x21)
						{
							// The length byte counts the two bytes after it, the text and its 0x00
							// terminator.
							subLen = data[position+7]&0xFF;
							//0x81+type(1byte)+0x02+dataType(1byte)+realData+0x00
							//not enough data for parse
		    				if((position+7+subLen+1) > nLen)
		    				{
		    					// The whole text is not here yet, so it is kept from its tag and
		    					// parsed again with the next chunk.
		    					this.saveRemainder(data, position, nLen);
		    					return 0;
		    				}
		    				if(subLen < 3)
		    				{
		    					// A length below 3 leaves no room for the two extra bytes and the
		    					// terminator, so the stream is rejected.
		    					return 1;
		    				}
		    				subLen -= 3;//real length of the string, include sam prefix
							// Text starts 10 bytes past the tag, e.g. length byte 8 gives 5 text
							// bytes at position+10..14 and the terminator at +15, so position
							// moves 16 in all.
							position += 10;
							try{
								String strSms = new String(data, position, subLen, "UTF-8");
								// Empty text adds no field, but its terminator is still skipped.
								if(strSms.length()>0)
								{
			    					this.m_currentMessage.addStringField(7, strSms);
								}
								subLen += 1; //size of the end '\0' character
								position += subLen;
							}
							catch(UnsupportedEncodingException ex)
							{
								ex.printStackTrace();
								// 10009 reports that the UTF-8 decoder was not available.
								return 10009;
							}
						}
		    			
						if(fieldFits(data, position, nLen))
						{
							//begin of Status
			    			if(data[position+0] == (byte)0x81 && //type int
								data[position+1] == (byte)0x08 &&
								data[position+2] == (byte)0x02 &&
			    				data[position+3] == (byte)0x22)
							{
								// Status is skipped without reading its value.
								position += 8;
							}
			    			
			    			if(fieldFits(data, position, nLen))
			    			{
				    			//Address
				    			if(data[position+0] == (byte)0x81 && //type string
				    			   data[position+1] == (byte)0x01 &&
				    			   data[position+2] == (byte)0x02 &&
				    			   (data[position+3] == (byte)0x05 ||
				    			    data[position+3] == (byte)0x06))
								{
				    				// Same length layout as the text field; tag byte 5 or 6 both
				    				// count as the address.
				    				subLen = data[position+7]&0xFF;
				    				if((position+7+subLen+1) > nLen)
				    				{
				    					this.saveRemainder(data, position, nLen);
				    					return 0;
				    				}
				    				if(subLen < 3)
				    				{
				    					return 1;
				    				}
				    				subLen -= 3;//real length of the string, include sam prefix
									position += 10;
									try{
										String strAddress = new String(data, position, subLen, "UTF-8");
										if(strAddress.length()>0)
										{
					    					// The number is stored as a child field under a parent
					    					// whose string is empty, both set through
					    					// setStringValue(3, ...).
					    					ItemField address = new ItemField();
					    					address.setStringValue(3, "");
					    					ItemField phoneNum = new ItemField();
					    					phoneNum.setStringValue(3, strAddress);
					    					address.addChild(phoneNum);
					    					this.m_currentMessage.addItemField(address);
										}
										subLen += 1; //size of the end '\0' character
										position += subLen;
									}
									catch(UnsupportedEncodingException ex)
									{
										ex.printStackTrace();
										return 10009;
									}
				    			}
					    		
					    		if(fieldFits(data, position, nLen))
					    		{
						    		//start parsing timestamp information
							    	if(data[position+0] == (byte)0x81 && //type int
										    data[position+1] == (byte)0x08 &&
										    data[position+2] == (byte)0x02 &&
										    data[position+3] == (byte)0x09)
									{
										// Four big-endian bytes read as seconds and multiplied to
										// milliseconds before the epoch shift below.
										long timeNum = (((((long)data[position+4]<<24)&0xFF000000L) |
														(((long)data[position+5]<<16)&0xFF0000L) |
														(((long)data[position+6]<<8)&0xFF00L) |
														(long)(data[position+7]&0xFF))*1000);
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date dateOut;
										dateOut = new Date();
										//shift the device time base onto the Java epoch
										dateOut.setTime(timeNum-2209017600000L);
										// Formatted in the default time zone and then stripped of
										// separators, e.g. 2020-01-02 03:04:05 becomes
										// 20200102T030405.
										String timeStamp = df.format(dateOut);
										timeStamp = timeStamp.replace("-", "");
										timeStamp = timeStamp.replace(":", "");
										timeStamp = timeStamp.replace(" ", "T");
							    		
									    this.m_currentMessage.addStringField(5, timeStamp);
										position += 8;
									}
					    			
					    			// With 5 bytes left but no closing tag, nothing is consumed
					    			// here and the loop goes on; a later pass that matches nothing
					    			// returns 1.
					    			if(position+5 <= nLen )
					    			{
						    			//end of Status
						    			if(data[position+0] == (byte)0x81 && //type int
											(data[position+1] == (byte)0x02) &&
							    			data[position+2] == (byte)0x7F && //END
							    			data[position+3] == (byte)0x04)
										{					
											position += 5;
											//end of SMS
											//hand the finished message to the store and start a new one
							    			this.m_currentMessage.addIntField(2, this.m_nSessionID);//TYPE
							    			// The record gets the session ID under 2 and 0 under 1
							    			// before the store takes it; the new empty record lets
							    			// the end marker tell whether a message was left open.
							    			this.m_currentMessage.addIntField(1, 0);
											store.addItem(this.m_currentMessage);
											this.m_currentMessage = new ItemRecord();
							    			// Counts committed messages for the end-marker check.
							    			this.m_nCurrentCount++;
										}
					    			}
									else{
										saveRemainder(data, position, nLen);
										return 0;
									}
					    		}
					    		else{
									saveRemainder(data, position, nLen);
									return 0;}
			    			}
							else{
								saveRemainder(data, position, nLen);
								return 0;}
						}
						else{
							saveRemainder(data, position, nLen);
							return 0;}
					}
					else{
						saveRemainder(data, position, nLen);
						return 0;}
				}
				else{
					saveRemainder(data, position, nLen);
					return 0;}
    		}
		
		LorriTorLog.logWarn("SamMObexSmsParser", "exit function parse, return is 0");			
		// A chunk that ends exactly on a field boundary leaves m_remainData null.
		return 0;
	}

	@Override
	public void configure(ItemStore scope) {
		// not in use
	}

	@Override
	public int prepare(Context context, int profile, String target) {
		// initialize 
		m_nSessionID = -1;
		m_nTotalCount = 0;
		m_nCurrentCount = 0;
		// After prepare no record exists, so a begin marker has to come before data chunks fill
		// one.
		m_currentMessage = null;
		m_remainData = null;
		return 0;
	}
}
