/*
 * Holds the encoding settings for vCard, calendar and vMessage content: quoted-printable and
 * default charsets, escape characters and flags, and lookup tables that map tag strings to integer
 * IDs. The constructor sets defaults. LoadConfig then asks ConfigReader for the policy of one
 * content type, overwrites the matching fields when a policy is found, and rebuilds that type's
 * tables through InitMapTable. The escape settings are also copied into static fields of
 * CodecSettings and CalendarSettings, so they reach past this instance. Tables are only filled
 * when sSpecName is "default", which is its initial value, and no code in this class assigns it.
 */
package com.lorritor.vxx;

import android.content.Context;

import com.lorritor.serializer.ConfigReader;
import com.lorritor.serializer.VxxConfigPB;
import com.lorritor.vcard.calendar.CalendarSettings;
import com.lorritor.vcard.codec.CodecSettings;

import java.util.HashMap;

public class VxxConfig {
	public static final short ELEMENT_NODE = 1;
	public static final short ATTRIBUTE_NODE = 2;
	
	/**
	 * Charset used for quoted-printable text. It is ISO-8859-1 until a loaded policy replaces it.
	 */
	public String sQPCharsetVCard;
	public String sQPCharsetVCal;
	
	public String sDefCharsetVCard;
	public String sDefCharsetVCal;
	
	/**
	 * Null by default. LoadConfig sets it to "UTF-8" only when the vCard policy name equals
	 * "spec_8", ignoring case, and never sets it back to null, so it stays set for later loads on
	 * the same instance.
	 */
	public String sCharsetFFWEVCard;
	
	/**
	 * Maps a vCard tag to its parameter names joined by ";", for example "URL" to "HOME;WORK".
	 * Filled for content types 0 and 2.
	 */
	public HashMap<String, String> hmVCardTagToParam;
	
	/**
	 * Keys are a tag name, optionally followed by ";"-joined parameters or components, for example
	 * "TEL;VOICE;HOME" to 103. Several keys can share an ID, as "NICKNAME" and "X-NICKNAME" both
	 * give 4005.
	 */
	public HashMap<String, Integer> hmVCardTagToID;
	public HashMap<String, Integer> hmVCalCategoryToID;
	public HashMap<String, Integer> hmVCalTagToID;
	public HashMap<String, Integer> hmVMsgTagToID;
	
	private String sPolicyID = "default";
	/**
	 * Chooses which table set the InitMapTableXXX methods load. Only "default" has content.
	 */
	private String sSpecName = "default";
	
	private String sParserVCard = "default";
	private String sParserVCal = "default";
	private String sParserVMsg = "default";
	
	/**
	 * In the Java source this literal is two characters, a semicolon and a backslash.
	 */
	private String sEscVCard = ";\\";
	private String sEscVCal = ";\\";
	private String sEscVMsg = ";\\";
	
	/**
	 * Copied from the vCard policy's escape-encoding value. It stays 0 until a vCard policy is
	 * loaded.
	 */
	private int iEncodeEsc = 0; 
	private boolean bEscSingleField = true;
	
	/**
	 * Copied from each policy's "QP begins with blank" setting. Both default to true in the
	 * constructor.
	 */
	public boolean bQPBWBlankVCard;
	public boolean bQPBWBlankVCal;
	
	/**
	 * The vMessage flags come from the vMessage policy and default to true.
	 */
	public boolean bSmsHas_X_NOK_DT;
	public boolean bSmsDateIsUTC;
	
	/**
	 * These defaults remain in force for any content type whose policy lookup returns null.
	 */
	public VxxConfig()
	{
		sQPCharsetVCard = "ISO-8859-1";
		sQPCharsetVCal = "ISO-8859-1";
		
		sDefCharsetVCard = "UTF-8";
		sDefCharsetVCal = "UTF-8";
		
		sCharsetFFWEVCard = null;
		
		bQPBWBlankVCard = true;
		bQPBWBlankVCal = true;
		
		bSmsHas_X_NOK_DT = true;
		bSmsDateIsUTC = true;
		
		hmVCardTagToParam = new HashMap<String, String >();
		hmVCardTagToParam.clear();
		
		hmVCardTagToID = new HashMap<String, Integer >();
		hmVCardTagToID.clear();
		
		hmVCalCategoryToID = new HashMap<String, Integer >();
		hmVCalCategoryToID.clear();
		
		hmVCalTagToID = new HashMap<String, Integer >();
		hmVCalTagToID.clear();
		
		hmVMsgTagToID = new HashMap<String, Integer >();
		hmVMsgTagToID.clear();	
	}

	// Content types: 0 = vCard, 1 and 6 = calendar, 2 = vMessage
	public boolean LoadConfig(Context theApp, int iContentType, String sDefPolicyID)
	{
		// The result is false only for an unrecognised content type. A null policy still returns
		// true and keeps the current field values.
		boolean bOK = true;
		
		if ( iContentType == 0 )
		{
			//read configure file by sDefPolicyID
			VxxConfigPB.VCardPolicy vCardPolicy = ConfigReader.GetVCardSpec(theApp, sDefPolicyID);
			// When no policy is found, every field for this type keeps its earlier value, either
			// the constructor default or a previous load.
			if (vCardPolicy != null) {
				//assign member by vCardPolicy info
				sEscVCard = vCardPolicy.getEscChar();
				// This writes a static field, so every CodecSettings user sees the last policy
				// loaded by any VxxConfig instance, not just this one.
				CodecSettings.escChar = sEscVCard;
				
				iEncodeEsc = vCardPolicy.getEscEncode();
				// Mirrored into the static CodecSettings field, like the escape character above.
				bEscSingleField = vCardPolicy.getEscSinglefield();
				CodecSettings.escSingleField = bEscSingleField;
				
				sQPCharsetVCard = vCardPolicy.getQuotedPrintCharset();
				sDefCharsetVCard = vCardPolicy.getDefaultCharset();
				bQPBWBlankVCard = vCardPolicy.getQpBeginWithBlank();
				
				String sPolicyName = vCardPolicy.getPolicyName();
				// The null check comes first so equalsIgnoreCase is never called on a null name.
				if (sPolicyName != null && sPolicyName.equalsIgnoreCase("spec_8")) {
					sCharsetFFWEVCard = "UTF-8";
				}
			}
		}
		else if (iContentType == 1 || iContentType == 6)
		{
			//read configure file by sDefPolicyID
			VxxConfigPB.VCalendarPolicy vCalPolicy = ConfigReader.GetVCalendarSpec(theApp, sDefPolicyID);
			if (vCalPolicy != null) {
				//assign member by vCalPolicy info
				sEscVCal = vCalPolicy.getEscChar();
				// Static field: the last calendar policy loaded by any instance wins.
				CalendarSettings.escChar = sEscVCal;
				
				sQPCharsetVCal = vCalPolicy.getQuotedPrintCharset();
				sDefCharsetVCal = vCalPolicy.getDefaultCharset();
				bQPBWBlankVCal = vCalPolicy.getQpBeginWithBlank();
			}
		}
		else if (iContentType == 2)
		{
			//read configure file by sDefPolicyID
			VxxConfigPB.VMessagePolicy vMsgPolicy = ConfigReader.GetVMessageSpec(theApp, sDefPolicyID);
			if (vMsgPolicy != null) {
				//assign member by vMsgPolicy info
				this.bSmsHas_X_NOK_DT = vMsgPolicy.getHasXNokDt();
				this.bSmsDateIsUTC = vMsgPolicy.getDateIsUtc();
			}			
		}
		else
		{
			// InitMapTable still runs afterwards. For an unknown type none of its branches match,
			// so the tables keep their current contents.
			bOK = false;
		}
		
		//Initialize hash tables
		InitMapTable(iContentType);
		
		return bOK;
	}
	
	private void InitMapTable(int iContentType)
	{
		// Type 2 gets the vCard tables here and also the vMessage table further down, so a
		// vMessage load refills three maps.
		if ( iContentType == 0 || 2 == iContentType)
		{
			//Initialize hash table;
			hmVCardTagToParam.clear();
			// The parameter map is cleared and refilled on every matching call, whatever the spec
			// name.
			hmVCardTagToParam.put("ADR", "DOM;INTL;PARCEL;HOME;WORK");
			hmVCardTagToParam.put("LABEL", "DOM;INTL;PARCEL;HOME;WORK");
			hmVCardTagToParam.put("TEL", "MSG;VOICE;FAX;CELL;VIDEO;PAGER;BBS;MODEM;CAR;ISDN;PCS;HOME;WORK;PREF;CALLBACK");
			hmVCardTagToParam.put("EMAIL", "INTERNET;X400;HOME;WORK");
			hmVCardTagToParam.put("URL", "HOME;WORK");
			hmVCardTagToParam.put("X-SIP", "SWIS;POC;VOIP;HOME;WORK");
			hmVCardTagToParam.put("X-INDEX", "SIM");
			//Initialize Map table
			InitMapTableVCARD(sSpecName);
		}
		
		if ( 1 == iContentType || 6 == iContentType)
		{
			//Initialize hash table;
			hmVCalCategoryToID.clear();
			hmVCalCategoryToID.put("MISCELLANEOUS", 0);
			hmVCalCategoryToID.put("APPOINTMENT", 5);
			hmVCalCategoryToID.put("MEETING", 5);
			hmVCalCategoryToID.put("PHONE CALL", 7);
			hmVCalCategoryToID.put("EVENT", 11);
			hmVCalCategoryToID.put("ANNIVERSARY", 12);
			hmVCalCategoryToID.put("BIRTHDAY", 14);
			hmVCalCategoryToID.put("TODO", 0);
			hmVCalCategoryToID.put("TASK", 1);
			//Initialize Map table
			InitMapTableVCAL(sSpecName);
		}
		
		if ( 2 == iContentType)
		{
			//Initialize Map table
			InitMapTableVSMS(sSpecName);
		}
	}

	private void InitMapTableVCARD(String sFormat)
	{
		// For any other format the map is neither cleared nor filled, so it keeps what it already
		// held, which is nothing on a fresh instance.
		if (sFormat.equalsIgnoreCase("default")) {
			hmVCardTagToID.clear();
			// Name components use "N;" plus a component key: "N;FN" gives 1 and "N;LN" gives 2.
			hmVCardTagToID.put("N;FN", 1);
			hmVCardTagToID.put("N;LN", 2);
			hmVCardTagToID.put("N;MIDDLENAME", 3);
			hmVCardTagToID.put("N;TITLE", 6);
			hmVCardTagToID.put("N;SUFFIX", 7);
			hmVCardTagToID.put("FN", 5);
			hmVCardTagToID.put("TITLE", 4015);
			hmVCardTagToID.put("ORG;FIRM", 4033);
			hmVCardTagToID.put("ORG;DEPARTMENT", 4002);
			hmVCardTagToID.put("NOTE", 3002);
			hmVCardTagToID.put("BDAY", 4003);
			hmVCardTagToID.put("X-ASSISTANT", 4020);
			hmVCardTagToID.put("X-MOT-ASSISTANT", 4020);
			hmVCardTagToID.put("AGENT", 4020);
			hmVCardTagToID.put("X-ASSISTANT-TEL", 117);
			hmVCardTagToID.put("X-SPOUSE", 4017);
			hmVCardTagToID.put("X-MOT-SPOUSE", 4017);
			hmVCardTagToID.put("X-CHILDREN", 4018);
			hmVCardTagToID.put("X-MOT-CHILD", 4018);			
			hmVCardTagToID.put("X-ANNIVERSARY", 4019);
			hmVCardTagToID.put("ANNIVERSARY", 4019);
			// Different parameter orders and aliases can resolve to one ID. "TEL;CELL",
			// "TEL;VOICE;CELL" and "TEL;CELL;PREF" all give 104.
			hmVCardTagToID.put("TEL;CAR", 114);
			hmVCardTagToID.put("TEL;VOICE;CAR", 114);
			hmVCardTagToID.put("TEL", 108);
			hmVCardTagToID.put("TEL;MSG", 108);
			hmVCardTagToID.put("TEL;MSG;VOICE", 108);
			hmVCardTagToID.put("TEL;ISDN", 108);
			hmVCardTagToID.put("TEL;HOME", 102);
			hmVCardTagToID.put("TEL;WORK", 100);
			hmVCardTagToID.put("TEL;VOICE", 109);
			hmVCardTagToID.put("TEL;VOICE;HOME", 103);
			hmVCardTagToID.put("TEL;VOICE;WORK", 101);
			hmVCardTagToID.put("TEL;VOICE;CELL", 104);
			hmVCardTagToID.put("TEL;VOICE;PAGER", 106);
			hmVCardTagToID.put("TEL;VOICE;VOICE", 108);
			hmVCardTagToID.put("TEL;VOICE;FAX", 110);
			hmVCardTagToID.put("TEL;VIDEO", 125);
			hmVCardTagToID.put("TEL;VIDEO;HOME", 126);
			hmVCardTagToID.put("TEL;VIDEO;WORK", 127);
			hmVCardTagToID.put("TEL;CELL", 104);
			hmVCardTagToID.put("TEL;CELL;HOME", 105);
			hmVCardTagToID.put("TEL;CELL;WORK", 124);			
			hmVCardTagToID.put("TEL;FAX", 110);
			hmVCardTagToID.put("TEL;FAX;HOME", 111);
			hmVCardTagToID.put("TEL;FAX;WORK", 112);
			hmVCardTagToID.put("TEL;PAGER", 106);
			hmVCardTagToID.put("TEL;PREF", 118);
			hmVCardTagToID.put("TEL;HOME;PREF", 102);
			hmVCardTagToID.put("TEL;WORK;PREF", 100);
			hmVCardTagToID.put("TEL;CELL;PREF", 104);
			hmVCardTagToID.put("TEL;VIDEO;PREF", 125);
			hmVCardTagToID.put("TEL;FAX;PREF", 110);
			hmVCardTagToID.put("TEL;CALLBACK", 113);
			hmVCardTagToID.put("TEL;PAGER;HOME", 107);
			hmVCardTagToID.put("TEL;PAGER;WORK", 131);
			hmVCardTagToID.put("EMAIL", 1000);
			hmVCardTagToID.put("EMAIL;HOME", 1001);
			hmVCardTagToID.put("EMAIL;WORK", 1002);
			hmVCardTagToID.put("EMAIL;INTERNET", 1003);
			hmVCardTagToID.put("EMAIL;INTERNET;HOME", 1004);
			hmVCardTagToID.put("EMAIL;INTERNET;WORK", 1005);
			hmVCardTagToID.put("URL", 1500);
			hmVCardTagToID.put("URL;HOME", 1501);
			hmVCardTagToID.put("URL;WORK", 1502);

			// A bare address key gives the whole-address ID, and a component suffix gives a part.
			// "ADR;HOME" gives 5100 while "ADR;HOME;STREET" gives 2002.
			hmVCardTagToID.put("ADR", 5102);
			hmVCardTagToID.put("ADR;POST", 2030);
			hmVCardTagToID.put("ADR;EXTENDED", 2031);
			hmVCardTagToID.put("ADR;STREET", 2032);
			hmVCardTagToID.put("ADR;LOCALITY", 2034);
			hmVCardTagToID.put("ADR;REGION", 2035);
			hmVCardTagToID.put("ADR;POSTAL", 2036);
			hmVCardTagToID.put("ADR;COUNTRY", 2038);
			hmVCardTagToID.put("LABEL;HOME", 4007);
			
			hmVCardTagToID.put("ADR;HOME", 5100);
			hmVCardTagToID.put("ADR;HOME;POST", 2019);
			hmVCardTagToID.put("ADR;HOME;EXTENDED", 2020);
			hmVCardTagToID.put("ADR;HOME;STREET", 2002);
			hmVCardTagToID.put("ADR;HOME;LOCALITY", 2004);
			hmVCardTagToID.put("ADR;HOME;REGION", 2005);
			hmVCardTagToID.put("ADR;HOME;POSTAL", 2006);
			hmVCardTagToID.put("ADR;HOME;COUNTRY", 2008);
			hmVCardTagToID.put("LABEL;WORK", 4006);
			hmVCardTagToID.put("ADR;WORK", 5101);
			hmVCardTagToID.put("ADR;WORK;POST", 2021);
			hmVCardTagToID.put("ADR;WORK;EXTENDED", 2022);
			hmVCardTagToID.put("ADR;WORK;STREET", 2010);
			hmVCardTagToID.put("ADR;WORK;LOCALITY", 2012);
			hmVCardTagToID.put("ADR;WORK;REGION", 2013);
			hmVCardTagToID.put("ADR;WORK;POSTAL", 2014);
			hmVCardTagToID.put("ADR;WORK;COUNTRY", 2016);
			hmVCardTagToID.put("X-SIP", 2051);
			hmVCardTagToID.put("X-SIP;SWIS", 2052);
			hmVCardTagToID.put("X-SIP;POC", 2017);
			hmVCardTagToID.put("X-SIP;VOIP", 2050);
			hmVCardTagToID.put("X-SIP;VOIP;HOME", 2047);
			hmVCardTagToID.put("X-SIP;VOIP;WORK", 2048);
			
			hmVCardTagToID.put("X-EPOCSECONDNAME", 4005);
			hmVCardTagToID.put("X-NICKNAME", 4005);
			hmVCardTagToID.put("X-MOT-NICKNAME", 4005);
			hmVCardTagToID.put("NICKNAME", 4005);			
			hmVCardTagToID.put("X-MOT-MANAGER", 4021);
			hmVCardTagToID.put("PHOTO", 5103);
			hmVCardTagToID.put("CATEGORIES", 3018);
			
			//Instant messaging tags
			hmVCardTagToID.put("X-IMPP", 4049);			
			// Each instant-messaging tag has its own ID, from 4023 to 4030. "X-IMPP" sits apart at
			// 4049.
			hmVCardTagToID.put("X-AIM", 4023);
			hmVCardTagToID.put("X-MSN", 4024);
			hmVCardTagToID.put("X-YAHOO", 4025);
			hmVCardTagToID.put("X-SKYPE-USERNAME", 4026);
			hmVCardTagToID.put("X-QQ", 4027);
			hmVCardTagToID.put("X-GOOGLE-TALK", 4028);
			hmVCardTagToID.put("X-ICQ", 4029);
			hmVCardTagToID.put("X-JABBER", 4030);
 	
			hmVCardTagToID.put("FDINCORRECTFIELD", 9005);
			// The key joins the tag with its parameter, matching the "X-INDEX" entry whose only
			// parameter is "SIM".
			hmVCardTagToID.put("X-INDEX;SIM", 9006);

			hmVCardTagToID.put("X-NETMEETING", 4050);

			hmVCardTagToID.put("X-ANDROID-CUSTOM", 4051);
			
			hmVCardTagToID.put("X-PHONETIC-FIRST-NAME", 4052);
			hmVCardTagToID.put("X-PHONETIC-MIDDLE-NAME", 4053);
			hmVCardTagToID.put("X-PHONETIC-LAST-NAME", 4054);
		}
	}

	private void InitMapTableVCAL(String sFormat)
	{
		// Same rule as the vCard table: any spec name other than "default" leaves the map
		// untouched.
		if (sFormat.equalsIgnoreCase("default")) {
			hmVCalTagToID.clear();

			hmVCalTagToID.put("TZ", 218);
			// Several tags share an ID: DAYLIGHT and SEQUENCE both give 0, and DTEND and DUE both
			// give 102.
			hmVCalTagToID.put("DAYLIGHT", 0);
			hmVCalTagToID.put("BEGIN", 1);
			hmVCalTagToID.put("X-EPOCAGENDAENTRYTYPE", 2);
			hmVCalTagToID.put("CATEGORIES", 2);
			hmVCalTagToID.put("DTSTART", 101);
			hmVCalTagToID.put("DTEND", 102);
			hmVCalTagToID.put("DUE", 102);
			hmVCalTagToID.put("COMPLETED", 106);
			hmVCalTagToID.put("STATUS", 202);
			hmVCalTagToID.put("DESCRIPTION", 12);
			hmVCalTagToID.put("SUMMARY", 11);
			hmVCalTagToID.put("LOCATION", 13);
			hmVCalTagToID.put("CLASS", 203);
			hmVCalTagToID.put("SEQUENCE", 0);
			hmVCalTagToID.put("PRIORITY", 206);
			hmVCalTagToID.put("AALARM", 201);
			// Alarm keys follow the tag;part pattern. The AALARM and DALARM base tags both give
			// 201, and their TIME parts both give 105.
			hmVCalTagToID.put("AALARM;TIME", 105);
			hmVCalTagToID.put("DALARM", 201);
			hmVCalTagToID.put("DALARM;TIME", 105);
			// Recurrence rules are looked up by part, with "RRULE;" plus a part name such as
			// "RRULE;INTERVAL" giving 213.
			hmVCalTagToID.put("RRULE;TYPE", 211);
			hmVCalTagToID.put("RRULE;STARTTIME", 103);
			hmVCalTagToID.put("RRULE;ENDTIME", 104);
			hmVCalTagToID.put("RRULE;DAYOFMONTH", 209);
			hmVCalTagToID.put("RRULE;MONTHOFYEAR", 210);
			hmVCalTagToID.put("RRULE;DAYOFYEAR", 219);
			hmVCalTagToID.put("RRULE;WEEKFLAG", 223);
			hmVCalTagToID.put("RRULE;WEEKMASK", 212);
			hmVCalTagToID.put("RRULE;INTERVAL", 213);
			hmVCalTagToID.put("RRULE;INSTANCE", 216);
			hmVCalTagToID.put("RRULE;OCCURRENCES", 208);
		}
	}
	
	private void InitMapTableVSMS(String sFormat)
	{
		// Reached only for content type 2, and only fills the map for the "default" spec name.
		if (sFormat.equalsIgnoreCase("default")) {		
			hmVMsgTagToID.clear();
			
			hmVMsgTagToID.put("X-IRMC-STATUS", 1);
			hmVMsgTagToID.put("X-IRMC-BOX", 2);
			hmVMsgTagToID.put("TELNO", 3);
			// "X-NOK-DT" and "DATE" both give 5, so either tag resolves to the same date ID.
			hmVMsgTagToID.put("X-NOK-DT", 5);
			hmVMsgTagToID.put("DATE", 5);
			hmVMsgTagToID.put("SHOWNAME", 6);
			hmVMsgTagToID.put("VMSGCONTENT", 7);
		}
	}
}
