/*
 * Decodes calendar data that arrives as byte payloads into ItemRecords. After prepare resets the
 * instance, the first sendBytes payload is read only for a UTC offset, and each later payload is
 * parsed as one calendar entry. parseUtcOffset leaves dstFlag and utcOffset in fields that
 * parseEvents reads, and parseEvents appends the offset string to each record while dstFlag is
 * set. parseEvents walks type-length fields, maps integer, text and date subtypes to numbered
 * record fields, and builds an alarm field with its children once all fields are read. A record
 * reaches the result store only when the number of fields walked matches the count stored in the
 * payload.
 */
package com.lorritor.fbus;

import android.content.Context;

import com.lorritor.DmiOperations;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

public class FBusCalendar implements DmiOperations
{
	/**
	 * Set by prepare and cleared by the first sendBytes, so only one payload per prepare is
	 * treated as the offset header.
	 */
	private boolean		firstCall = true;	
	/**
	 * Written by parseUtcOffset and kept across sendBytes calls until the next header payload;
	 * parseEvents appends utcOffset only while this is true.
	 */
	private boolean dstFlag = false;
	private String	utcOffset = "00:00";
	private ArrayList	cachedEntries = new ArrayList();
	private ArrayList	cachedAlarms = new ArrayList();
	
	private void parseUtcOffset( byte[] payload )
	{
		int 	offset = 0;
		dstFlag = false;
		
		// Payloads shorter than 100 bytes carry no UTC offset.
		// Byte 91: offset in quarter hours (whole half hours only), high bit set for negative offsets.
		if( payload.length >= 100 ) {
			dstFlag = true;
			// Masks off the sign bit; each even value n from 2 to 48 in the switch maps to n*15
			// minutes, e.g. 8 gives 120 minutes.
			int dstTemp = payload[91] & 0x7F;
			// A zero value keeps dstFlag true with offset 0, so records still receive "+00:00".
			if( dstTemp == 0 ) {
				offset = 0;
			} else {
				switch ( dstTemp )
				{
					case 2 : 
						offset = 30;
						break;
					case 4 :
						offset = 60;
						break;
					case 6 :
						offset = 90;
						break;
					case 8 :
						offset = 120;
						break;
					case 10 :
						offset = 150;
						break;
					case 12:
						offset = 180;
						break;
					case 14:
						offset = 210;
						break;
					case 16:
						offset = 240;
						break;
					case 18:
						offset = 270;
						break;
					case 20:
						offset = 300;
						break;
					case 22:
						offset = 330;
						break;
					case 24:
						offset = 360;
						break;
					case 26:
						offset = 390;
						break;
					case 28: 
						offset = 420;
						break;
					case 30:
						offset = 450;
						break;
					case 32:
						offset = 480;
						break;
					case 34:
						offset = 510;
						break;
					case 36:
						offset = 540;
						break;
					case 38:
						offset = 570;
						break;
					case 40:
						offset = 600;
						break;
					case 42:
						offset = 630;
						break;
					case 44:
						offset =660;
						break;
					case 46:
						offset = 690;
						break;
					case 48:
						offset = 720;
						break;
					// Odd values and values above 48 clear dstFlag, so parseEvents adds no offset
					// field even though the string below is still set to "+00:00".
					default:
						dstFlag = false;
						offset = 0;
						break;
				}
				// The sign bit applies only to a matched value, e.g. byte 0x96 masks to 22, gives
				// 330 minutes and becomes -330.
				if( (payload[91] & 0x80) != 0 ) {
					offset = -offset;
				}
			}										
		}
		
		String sign = "+";
		if( offset < 0 ) {
			sign = "-";
			offset = -offset;
		}
		// Hours and minutes come from the absolute offset, so -330 is formatted as "-05:30".
		utcOffset = String.format( "%s%02d:%02d", sign, offset/60, offset % 60 );
	}
	
	private boolean parseEvents( boolean mime, byte[] payload, FBusConfig ftable, ItemRecord rec) {
		// Return Value
		boolean r = false;
		
		int		count = 0;
		int		fieldCount = 0;
		int		startIdx = 0;
		int		endIdx = 0;		

        // Selects which alarm sub-field is attached to the alarm field
        int     alarmMode = 0;

        // Value for the alarm's 216 child; alarm integers 1 and 2 switch it to "0".
        String  longHour = "1";

		// These are collected while walking and combined into the alarm field only after the loop,
		// so field order in the payload does not matter; a repeated subtype replaces the earlier
		// value.
		ItemField		alarmFieldTime = null;
		ItemField		alarmFieldDate = null;
		ItemField		alarmFieldRecur = null;
		ItemField		durationField = null;
		ItemField		alarmField = null;
        ItemField		alarmSubField = null;
		
		// 19: field count
		// 20: first field starts here
		if( payload.length >= 20 ) {			
			// Converts the signed byte to 0..255, e.g. -1 becomes 255.
			count = (payload[19] + 256) % 256;
			endIdx = 20;
			
			if( count >= 1 ) {
				// Loops while at least five bytes remain past the current field start.
				while( endIdx+4 < payload.length )				
				{
					startIdx = endIdx;

					// Parse the value.
					FieldInfo fieldInfo = new FieldInfo( this, payload, startIdx );						
					// If the item length is longer than all the payload, the record is rejected
					if( fieldInfo.length+startIdx > payload.length ) {
						// Fields already added to rec remain, but sendBytes drops the record
						// because false is returned.
						return( r );
					}

					// Increase the count.
					fieldCount ++;	
					// The next field starts right after this one, so the reported length covers
					// the whole field, header included.
					endIdx = startIdx + fieldInfo.length;
					
					switch ( fieldInfo.typeCode )
					{
						case 1:
						{
							IntegerFieldInfo intInfo = new IntegerFieldInfo( this, payload, startIdx );
							
							switch ( fieldInfo.subType )
							{
							case 2:
								switch ( (int)intInfo.integer )
								{				
								case 1:
                                    rec.addIntField(1, 0);
                                    break;
								case 2:
                                    rec.addIntField(1, 1);
                                    break;
								}								
								break;

							case 4:
								alarmField = new ItemField();
								
								// Integers 1 to 4 map in reverse to 211 values 4 to 1, and
								// alarmMode records which collected field the alarm takes later: 4
								// the time field, 3 the date field, 2 the recurrence, 1 none.
								// Other integers still create an alarm field but never call
								// resetToInteger on it.
								switch ( (int) intInfo.integer )
								{
								case 1:
                                    alarmField.resetToInteger( 211, 4 );
                                    longHour = "0";
                                    alarmMode = 4;
                                    break;
								case 2:
                                    alarmField.resetToInteger( 211, 3 );
                                    longHour = "0";
                                    alarmMode = 3;
                                    break;
								case 3:
                                    alarmField.resetToInteger( 211, 2 );
                                    alarmMode = 2;
                                    break;
								case 4:
                                    alarmField.resetToInteger( 211, 1 );
                                    alarmMode = 1;
                                    break;
								}
								break;

							case 5:
								durationField = new ItemField();
								durationField.resetToInteger( 213, (int)(intInfo.integer) );
								break;

							case 7:
								// Device values 1, 3 and 5 map to 206 values 2, 1 and 0; any other
								// value adds nothing.
								switch ( (int)intInfo.integer )
								{
								case 1:
                                    rec.addIntField( 206, 2 );
                                    break;
								case 3:
                                    rec.addIntField( 206, 1 );
                                    break;
								case 5:	
                                    rec.addIntField( 206, 0 );
									break;
								}
								break;
								
							case 8:	
								switch ( (int)intInfo.integer )
								{
								case 1:
                                    rec.addIntField( 202, 0 );
                                    break;
								case 2:
                                    rec.addIntField( 202, 1 );
                                    break;
								}
								break;

							case 11:
                                rec.addIntField( 107, (int) intInfo.integer );
                                break;

							case 12:
                                rec.addIntField( 208, (int) intInfo.integer );
								break;

							case 22:
							{
                                // Rotate the weekday bitmask: device bit 6 becomes bit 0, the others move up by one
                                int bytes = (int) intInfo.integer;
                                int week = 0;
                                if ((bytes & 0x01) == 0x01) week = week | 0x02;
                                if ((bytes & 0x02) == 0x02) week = week | 0x04;
                                if ((bytes & 0x04) == 0x04) week = week | 0x08;
                                if ((bytes & 0x08) == 0x08) week = week | 0x10;
                                if ((bytes & 0x10) == 0x10) week = week | 0x20;
                                if ((bytes & 0x20) == 0x20) week = week | 0x40;
                                if ((bytes & 0x40) == 0x40) week = week | 0x01;
                                alarmFieldRecur = new ItemField();
                                alarmFieldRecur.resetToInteger( 212, week );
							}
							break;
							}
						}
						break;
						
						case 2:
						{								
							TextFieldInfo 	textInfo = new TextFieldInfo( this, payload, startIdx );						
						
							switch ( fieldInfo.subType )
							{
							case 1:
                                rec.addStringField( 11, textInfo.text );
                                break;
							case 2:
                                rec.addStringField( 12, textInfo.text );
                                break;
		 					case 3:
                                rec.addStringField( 13, textInfo.text );
                                break;
							case 4:
                                rec.addStringField( 16, textInfo.text );
	 							break;
							}
						}
						break;
					
						case 3:
						{
							DateFieldInfo dateInfo = new DateFieldInfo( this, payload, startIdx );
								
							switch ( fieldInfo.subType )
							{
							case 1:
                                rec.addStringField( 101, dateInfo.timestamp );
                                rec.addStringField( 103, dateInfo.timestamp );
                                // Subtype 1 also stores the date's day and month in the 209 and
                                // 210 fields, which may later become alarm children.
                                alarmFieldDate = new ItemField();
                                alarmFieldDate.resetToInteger( 209, dateInfo.day );
                                alarmFieldTime = new ItemField();
                                alarmFieldTime.resetToInteger( 210, dateInfo.month );
                                break;

                            case 2:
                                rec.addStringField( 102, dateInfo.timestamp );
                                break;

                            case 3:
                            {
                                // Subtypes 3 and 4 build identical 201 fields that hold the
                                // timestamp in a 105 child; each one is added to the record, so
                                // several can accumulate.
                                ItemField occurrenceField = new ItemField();
                                occurrenceField.resetToInteger( 201, 3 );
                                ItemField occurrenceDate = new ItemField();
                                occurrenceDate.setStringValue( 105, dateInfo.timestamp );
                                occurrenceField.addChild( occurrenceDate );
                                rec.addItemField( occurrenceField );
                            }
                            break;

                            case 4:
                            {
                                ItemField occurrenceField = new ItemField();
                                occurrenceField.resetToInteger( 201, 3 );
                                ItemField occurrenceDate = new ItemField();
                                occurrenceDate.setStringValue( 105, dateInfo.timestamp );
                                occurrenceField.addChild( occurrenceDate );
                                rec.addItemField( occurrenceField );
                            }
                            break;

                            case 5:
                                rec.addStringField( 104, dateInfo.timestamp );
                                break;
                            }
                        }
                        break;
                    } // the end of a single item
                }
                // Children are attached in a fixed order: the 216 value, then the duration if one
                // was seen, then at most one field chosen by alarmMode; a chosen field that was
                // never seen is simply left out. E.g. alarm integer 3 with a weekday field gives
                // children 216="1", then 213 if present, then 212.
                if( alarmField != null ) {
                    alarmSubField = new ItemField();
                    if( alarmSubField != null ) {
                        alarmSubField.setStringValue( 216,  longHour );
                        alarmField.addChild(alarmSubField);
                    }

                    if( durationField != null ) {
                        alarmField.addChild(durationField);
                    }
                    if( alarmMode == 2 && alarmFieldRecur != null ) {
                        alarmField.addChild(alarmFieldRecur);
                    } else if( alarmMode == 3 && alarmFieldDate != null ) {
                        alarmField.addChild(alarmFieldDate);
                    } else if( alarmMode == 4 && alarmFieldTime != null ) {
                        alarmField.addChild(alarmFieldTime);
                    }

                    rec.addItemField(alarmField);
                }

				// Every parsed record gets the same offset string, taken from the last header
				// payload.
				if( dstFlag ) {
                    rec.addStringField( 218, utcOffset );
				}
			
				// The counts disagree when the loop stops with fewer than five bytes left before
				// all declared fields are read, or when extra fields follow them.
				if( count == fieldCount ) {
					r = true;
				}
			}
		}
		return( r );
	}

	@Override
	public int sendString( int requestId, String data, ItemStore result, ItemStore callback) {
		return 0;
	}

	@Override
	public int sendBytes(int requestId, byte[] data, int count, ItemStore result, ItemStore callback){
		LorriTorLog.logInfo( "FBusCalendarParser", "enter function parse" );
		int status = 0;
		// The first payload after prepare only updates the offset state, adds nothing to result
		// and returns 0.
		if (firstCall) {
			firstCall = false;
			parseUtcOffset(data);
		} else {
			ItemRecord record = new ItemRecord();
			if( parseEvents( true, data, null, record ) )
			{
				result.addItem(record);
			} else {
				// Status 1 marks a rejected payload; nothing is added to result.
				status = 1;
			}
		}
		LorriTorLog.logInfo( "FBusCalendarParser", "exit function parse and return " + status );
		return status;
	}
	
	@Override
	public int prepare(Context context, int requestId, String server) {
		int status = 0;
		// Resetting here makes the next sendBytes payload be read as the offset header again.
		firstCall = true;
		return status;
	}

	@Override
	public void configure(ItemStore callback) {
	}
	
}
