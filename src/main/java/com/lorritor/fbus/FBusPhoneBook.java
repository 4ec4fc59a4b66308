package com.lorritor.fbus;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

import java.io.UnsupportedEncodingException;

public class FBusPhoneBook implements DmiOperations
{
	//Data
	private FBusConfig fieldTable = new FBusConfig();
	
	private int contactCount = -1;
	private int lastResult = -1;

	/**
	 * Returns the big-endian count in bytes 18-19 when the items consume the payload exactly.
	 * Returns -2 on leftover or overlong data or a decode failure, and -1 for payloads of 29 bytes
	 * or fewer. Example: 0x01 0x02 gives 258.
	 */
	private int parseContacts( byte[] payload, FBusConfig headerTable, ItemRecord rec)
	{
		// Return Value
		int return_count = -1;

		// Bytes 18~19 hold the record count (big endian); items start at byte 28.
		if( payload.length > 29 ) {
			return_count = (payload[18] + 256) % 256 * 256 + (payload[19] + 256) % 256;

			int recordCount = (payload[27] + 256) % 256;

			int	 		  startIdx = 28;
			int	 		  endIdx = startIdx;
			int				j = 0;
			boolean bContinue = true;
			ItemField groupField = null;
			ItemField textField = null;
			
			
			// Now parsing all the items
			while( bContinue ) {
				// No more item to parse
				if( endIdx+5 >= payload.length ) {
					bContinue = false;
					break;
				}
				
				// Move onto next phone number item.
				RecordHeader rh = new RecordHeader( this, payload, endIdx );
								
				// If the item length is longer than all the payload, we don't do anything.
				if( rh.length + endIdx > payload.length ) {	
					// Leaves endIdx short of the payload end, so the final check turns the result
					// into -2.
					bContinue = false;
					break;
				}

				j++;
				// endIdx moves past the item before it is decoded, so each continue below skips to
				// the next item. The item start is recovered as endIdx - rh.length.
				endIdx += rh.length;

				// add item
				int fieldType = headerTable.getType( rh.type );
				int fieldMode = 0;
				String appFieldName = "";

				// New content slice
				int startRecordSlice = 0;
				int sliceLength = 0;
				
				if( fieldType == 1 ) {
					// Type 1 items pick their format by the header flag. Their value starts 10
					// bytes into the item and is exH.count bytes long.
					ExtendedEntryHeader exH = new ExtendedEntryHeader( this, payload, endIdx-rh.length );
					FBusType encodingFormat = headerTable.getEntry( fieldType, exH.flag );
					
					// Skip unsupported types
					if( encodingFormat == null ) {
						continue;
					} else {
						fieldMode = encodingFormat.getPimId();
						appFieldName = encodingFormat.getType();
						sliceLength = exH.count;
						startRecordSlice = 10 + endIdx - rh.length;
					}
				} else if ( fieldType == 2 ) {
					// Now parsing the record
					FBusType  encodingFormat = headerTable.getEntry( fieldType, rh.type );
					if( encodingFormat == null ) {
						continue;
					} else {	
						EntryHeader eH = new EntryHeader( this, payload, endIdx-rh.length, encodingFormat.getHeaderLength() );
						fieldMode = encodingFormat.getPimId();
						appFieldName = encodingFormat.getType();
						sliceLength = eH.value;
						startRecordSlice = eH.size + endIdx-rh.length;
					}					
				} else {
					continue;
				}

				if( fieldMode > 0 && startRecordSlice > 0 && appFieldName.length() > 0 ) {										
					// new content array
					String newContent = "";

					// Now convert new content into string for further process.
					if( appFieldName.compareToIgnoreCase( "xwstring" ) == 0  && sliceLength > 0 && sliceLength <= payload.length - startRecordSlice ) {
						// We are going to convert buffer to string here.
						try
						{
							// Drop a trailing \0\0 terminator
							if( sliceLength > 2 && sliceLength % 2 == 0 && payload[startRecordSlice + sliceLength - 1] == 0 && payload[startRecordSlice+sliceLength-2] == 0 ) {
								// Example: a 6-byte slice ending 00 00 decodes 4 bytes, which is
								// two 2-byte characters.
								sliceLength = sliceLength - 2;
							} 
							newContent = new String( payload, startRecordSlice, sliceLength, "UNICODE" );
						} catch( UnsupportedEncodingException e ) {						
							LorriTorLog.logErrorWithThrowable( "FBusPhoneBook::ParseOneContact", e.getMessage(), e.getCause() );						
							return_count = -2;
							// -2 is already set, so the final check returns -2 whatever endIdx is.
							break;
						}					
					} else if( appFieldName.compareToIgnoreCase( "datetime6byte" ) == 0 && startRecordSlice <= payload.length - 4 ) {
						
						// Only 4 bytes are read: a big-endian year, then month and day. The time
						// part is always zero.
						int year = (payload[startRecordSlice] + 256) % 256 * 256 + (payload[startRecordSlice+1] + 256) % 256;	
						int month = (payload[startRecordSlice+2] + 256) % 256;
						int day = (payload[startRecordSlice+3] + 256) % 256;	
						
						newContent = String.format("%04d%02d%02dT000000", year, month, day );
					}
					
					// Now add them into field.
					if( newContent.length() > 0 ) {
						
						// Fields 2030..2038 are gathered under one 5102 group field. That field is
						// added once, after the loop.
						if( fieldMode >= 2030 && fieldMode <= 2038 ) {
							// Build a group child field
							if( groupField == null ) {
								groupField = new ItemField();
								groupField.setStringValue( 5102, "" );																
							}
							
							textField = new ItemField();
							textField.setStringValue( fieldMode, newContent );
							
							// Compose a group field 
							groupField.addChild(textField);							
							
						} else {
							// Strip the "wv:" prefix
							if( fieldMode == 3036 ) {
								// The prefix is removed only at position 0.
								if( newContent.indexOf( "wv:") == 0 ) {									
									newContent = newContent.substring(3);
								}
							}
							rec.addStringField( fieldMode, newContent );
						}						
					}
				} // exit add phone number type
			} // end while loop
			
			// If we have a group field here, we add it.
			if( groupField != null ) {
				rec.addItemField(groupField);				
			}
			return_count = endIdx == payload.length ? return_count : -2;			
		}

		return( return_count );
	}

	@Override
	public int sendString(int requestId, String data, ItemStore result, ItemStore callback) {
		return 0;
	}
	
	@Override
	public int sendBytes(int requestId, byte[] data, int count, ItemStore result, ItemStore callback) {
		int status = 0;
		ItemRecord record = new ItemRecord();
		// Any result of 0 or less fails, including a valid payload whose header count is 0.
		if( this.parseContacts(data, this.fieldTable, record) > 0 )
		{
			result.addItem(record);
		} else {
			status = 1;
		}
		return status;
	}
	
	@Override
	public int prepare( Context context, int requestId, String server ) {
		int status = 0;
		// The field table must load here, since parseContacts resolves every item type through it.
		if( false == this.fieldTable.LoadConfig( context, "", server, 0 ) )
		{
			LorriTorLog.logInfo( "FBusPhoneBook", "Fail in loading fbus config for parsing phone book" );
			status = 1;
		}

		return status;
	}
	
	@Override
	public void configure(ItemStore callback) {
	}
}
