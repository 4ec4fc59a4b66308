/*
 * Turns one vMessage text into fields of an Item by cutting it apart in a fixed order. First, each
 * vCard that ends before the body is parsed with VCardParser, and its fields with IDs 100 to 999
 * are gathered into one contact field. Next the body block is cut out and its date and text are
 * parsed, then the envelope block is cut out. The header lines left over are mapped to field IDs
 * through the tag table in VxxConfig. Each step works on the text the step before it shortened, so
 * a later search never sees an earlier block.
 */
package com.lorritor.vxx.vmessage;

import com.lorritor.config.Logger;
import com.lorritor.publicobj.Field;
import com.lorritor.publicobj.Item;
import com.lorritor.vxx.VxxConfig;
import com.lorritor.vxx.vcard.VCardParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;

public class VMsgParser {
	public boolean ParseOneVMsg( VxxConfig objVxxConfig, String strVMsg, Item item ) {
		String strBeginVCard = "\nBEGIN:VCARD";
		String strEndVCard = "\nEND:VCARD";
		String strBeginVEnv = "\nBEGIN:VENV";
		String strEndVEnv = "\nEND:VENV";
		String strBeginVBody = "\nBEGIN:VBODY";
		String strEndVBody = "\nEND:VBODY";
		
		// All cuts are made in this buffer, and strVMsg is refreshed from it after each delete so
		// that indexOf results match the shortened text.
		StringBuffer strbufVMsg = new StringBuffer( strVMsg );
		int iVCardBegin = strVMsg.indexOf( strBeginVCard );
		int iVCardEnd =-1;
		// Each marker carries its leading newline, and the > 0 tests treat a match at index 0 the
		// same as no match.
		if( iVCardBegin > 0 )
			iVCardEnd = strVMsg.indexOf( strEndVCard, iVCardBegin );
		// Moves the end past the END:VCARD marker so that the cut removes the whole block.
		if( iVCardEnd >0 )
			iVCardEnd += strEndVCard.length();
		int iVBodyBegin = strVMsg.indexOf( strBeginVBody );
		int iVEnvBegin = strVMsg.indexOf( strBeginVEnv );
		
		// Only vCards that end before BEGIN:VBODY are taken; with no body block iVBodyBegin is -1,
		// so no vCard is parsed at all.
		while( iVCardBegin > 0 && ( iVCardEnd > iVCardBegin && iVBodyBegin > iVCardEnd ) ) {
			String strVCard = strbufVMsg.substring( iVCardBegin, iVCardEnd );
			VCardParser vcardParser = new VCardParser();
			Item vcardItem = new Item();
			if( vcardParser.ParseOneVCard( objVxxConfig, strVCard, vcardItem, true, true ) ) {
				// A vCard that starts after the first BEGIN:VENV is flagged as a receiver; with no
				// envelope iVEnvBegin is -1, so every vCard gets the flag.
				AddVCardItemToVMsgItem( vcardItem, item, iVCardBegin > iVEnvBegin );
			}
			
			// Deleting the parsed vCard and searching again from the start is what moves the loop
			// forward; without the delete it would parse the same block forever.
			strbufVMsg.delete( iVCardBegin, iVCardEnd );
			strVMsg = strbufVMsg.toString();
			iVCardBegin = strVMsg.indexOf( strBeginVCard );
			iVCardEnd =-1;
			if( iVCardBegin > 0 )
				iVCardEnd = strVMsg.indexOf( strEndVCard, iVCardBegin );
			if( iVCardEnd >0 )
				iVCardEnd += strEndVCard.length();
			
			iVBodyBegin = strVMsg.indexOf( strBeginVBody );
			iVEnvBegin = strVMsg.indexOf( strBeginVEnv );
		}
		
		boolean bRet = false;
		// The body runs from the first BEGIN:VBODY to the last END:VBODY, so any inner END markers
		// stay inside the cut block.
		iVBodyBegin = strbufVMsg.indexOf( strBeginVBody );
		int iVBodyEnd = strbufVMsg.lastIndexOf( strEndVBody );
		if( iVBodyBegin > 0 && iVBodyEnd > iVBodyBegin ) {
			iVBodyEnd += strEndVBody.length();
			String strVBody = strbufVMsg.substring( iVBodyBegin, iVBodyEnd );
			strbufVMsg.delete( iVBodyBegin, iVBodyEnd );
			strVMsg = strbufVMsg.toString();
			// The result comes only from the body parse, but it is cleared below when no envelope
			// is found.
			bRet = ParseVBody( objVxxConfig, strVBody, item );
		}
		
		iVEnvBegin = strVMsg.indexOf( strBeginVEnv );
		int iVEnvEnd = strVMsg.lastIndexOf( strEndVEnv );
		// Cutting the envelope block keeps its lines out of the header parse below.
		if( iVEnvBegin > 0 && iVEnvEnd > iVEnvBegin ) {
			iVEnvEnd += strEndVEnv.length();
			strbufVMsg.delete( iVEnvBegin, iVEnvEnd );
			strVMsg = strbufVMsg.toString();
		} else {
			bRet = false;
		}
		
		// Header fields are added even when the method returns false.
		ParseVMsgBaseInfo( objVxxConfig, strVMsg, item );
		
		return bRet;
	}
	
	/**
	 * Reads each remaining line as TAG:VALUE, split at the first colon. Lines without a colon,
	 * lines with an empty tag, and tags that are not keys of hmVMsgTagToID are skipped, so a tag
	 * with parameters attached does not match.
	 */
	private void ParseVMsgBaseInfo( VxxConfig objVxxConfig, String strVMsgBaseInfo, Item item ) {
		String[] strBaseFields = strVMsgBaseInfo.split( "\n" );
		for( int i=0; i< strBaseFields.length; i++ ) {
			int iColonPos = strBaseFields[i].indexOf( ":" );
			if( iColonPos > 0 ) {
				String strTag = strBaseFields[i].substring( 0, iColonPos );
				String strValue = strBaseFields[i].substring( iColonPos + 1 );
				Integer nID = objVxxConfig.hmVMsgTagToID.get( strTag );
				if( nID != null ) {
					// Status is stored as "0" only for exactly READ; any other value stores "1".
					if( strTag.compareTo( "X-IRMC-STATUS" ) == 0 ) {
						if( strValue.compareTo( "READ" ) == 0 ) {
							item.AddFieldString( nID, String.valueOf( 0 ) );
						} else {
							item.AddFieldString( nID, String.valueOf( 1 ) );
						}
					} else if( strTag.compareTo( "X-IRMC-BOX" ) == 0 ) {
						if( strValue.compareTo( "OUTBOX" ) == 0 ) {
							item.AddFieldString( nID, String.valueOf( 0 ) );
						} else if( strValue.compareTo( "INBOX" ) == 0 ) {
							item.AddFieldString( nID, String.valueOf( 1 ) );
						} else if( strValue.compareTo( "DRAFT" ) == 0 ) {
							item.AddFieldString( nID, String.valueOf( 2 ) );
						} else if( strValue.compareTo( "SENT" ) == 0 ) {
							item.AddFieldString( nID, String.valueOf( 3 ) );
						} else {
							item.AddFieldString( nID, String.valueOf( 1 ) );
						}
					}  else {
						item.AddFieldString( nID, strValue );
					}
				}
			}
		}
	}
	
	/**
	 * Expects a Date: line followed by the message text. It returns true once the Date line ends
	 * with a newline, even if no text follows; without a Date line nothing is added and it returns
	 * false.
	 */
	private boolean ParseVBody( VxxConfig objVxxConfig, String strVBody, Item item ) {
		boolean bRet = false;
		
		String strDateTag = "Date:";
		int iDateBegin = strVBody.indexOf( strDateTag );							// 开始日期
		if( iDateBegin >= 0 ) {
			iDateBegin += strDateTag.length();
			int iDateEnd = strVBody.indexOf( "\n", iDateBegin );					// 结束日期
			if( iDateEnd > 0 ) {
				// With bSmsHas_X_NOK_DT set, the date value is not stored, but the end of its line
				// still marks where the text starts.
				if( objVxxConfig.bSmsHas_X_NOK_DT == false ) {
					String strDate = strVBody.substring( iDateBegin, iDateEnd );		// 日期
					// Expects day.month.year, one space, then hour:minute:second, with dots turned
					// into colons so either separator works in the date part. A value with no
					// space or too few parts throws out of this method, since only
					// UnsupportedEncodingException is caught.
					String[] strDateTime = strDate.split( " " );						// 日期时间
					String[] strDateDMY  = strDateTime[0].replace( '.', ':' ).split( ":" );
					String[] strTimeHMS = strDateTime[1].split( ":" );
					String strFormatDate;
					// Both branches reorder the parts to zero-padded year, month and day, then T
					// and time, so day 5 becomes 05; the UTC branch adds a trailing Z.
					if( objVxxConfig.bSmsDateIsUTC == true ) {
						strFormatDate = String.format( "%04d%02d%02dT%02d%02d%02dZ", Integer.parseInt( strDateDMY[2].toString() ),
								Integer.parseInt( strDateDMY[1] + "" ),
								Integer.parseInt( strDateDMY[0] + "" ),
								Integer.parseInt( strTimeHMS[0] + "" ),
								Integer.parseInt( strTimeHMS[1] + "" ),
								Integer.parseInt( strTimeHMS[2] + "" ) );
					} else {
						strFormatDate = String.format( "%04d%02d%02dT%02d%02d%02d", Integer.parseInt( strDateDMY[2] + "" ),
								Integer.parseInt( strDateDMY[1] + "" ),
								Integer.parseInt( strDateDMY[0] + "" ),
								Integer.parseInt( strTimeHMS[0] + "" ),
								Integer.parseInt( strTimeHMS[1] + "" ),
								Integer.parseInt( strTimeHMS[2] + "" ) );
					}
					
					item.AddFieldString( 5, strFormatDate );
				}
				
				// The text spans from just after the Date line to the first END:VBODY marker, and
				// is read only when that marker lies past the Date line.
				int iVBodyEnd = strVBody.indexOf( "\nEND:VBODY" );			// 内容结束
				if( iVBodyEnd > iDateEnd ) {
					String strMsgContent = strVBody.substring( iDateEnd+1, iVBodyEnd );		// 内容
					byte[] bufMsgContent;
					try {
						bufMsgContent = strMsgContent.getBytes( "UTF-16LE" );
						// Steps one UTF-16LE code unit at a time and replaces each unit whose low
						// byte is 41 and high byte is 32 with a newline before the string is
						// rebuilt.
						for( int i=0; i< bufMsgContent.length-1; i+=2 ) {
							if( bufMsgContent[i] == 41 && bufMsgContent[i+1] == 32 ) {
								bufMsgContent[i] = '\n';
								bufMsgContent[i+1] = 0;
							}
						}
						String strMsgContent1 = new String( bufMsgContent, 0, bufMsgContent.length, "UTF-16LE" );
						item.AddFieldString( 7, strMsgContent1 );
					} catch (UnsupportedEncodingException e) {
						Logger.ple( "VMsgParser::ParseVBody", e.getMessage(), e.getCause() );
						return false;
					}
				}
				
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Copies each non-empty field of the parsed vCard whose ID is 100 to 999 into a property of
	 * one new field, stored with SetStringData(3, value). Fields with other IDs are dropped, and
	 * the contact is added only if at least one property was collected.
	 */
	private void AddVCardItemToVMsgItem( Item vcardItem, Item vmsgItem, boolean bReceiver ) {
		Field msgContactfield = new Field();
		msgContactfield.SetStringData( 3, "" );
		boolean bValueField = false;
		Enumeration<Integer> enmkeys = vcardItem.m_objFieldArray.keys();
		while( enmkeys.hasMoreElements() ) {
			Integer nfldID = enmkeys.nextElement();
			ArrayList<Field> fieldList = vcardItem.m_objFieldArray.get( nfldID );
			int nCount = fieldList.size();
			for( int j=0; j< nCount; j++ ) {
				Field field = fieldList.get( j );
				if( field.m_nID > 0 && field.m_nID <= 99 ) {
					// fields 1..99 are not taken over into the message contact
				} else
				if( field.m_nID > 99 && field.m_nID <= 999 && field.m_strBuffer.length() > 0 ) {
					Field fieldNum = new Field();
					fieldNum.SetStringData( 3, field.m_strBuffer );
					msgContactfield.AddProperty( fieldNum );
					bValueField = true;
				}
			}
		}
		
		if( bValueField )
			vmsgItem.AddField( msgContactfield );
	}
}
