/*
 * Holds the settings a vCard, vCalendar or vMessage parser reads: escape characters, charsets,
 * quoted-printable options and lookup tables from property keys to integer codes. A caller builds
 * an instance, whose code tables start empty, and then calls applyPolicy with a type number and a
 * policy name. applyPolicy copies the named policy's values from PolicyLoader into the fields, and
 * some of them into static CodecSettings or CalendarSettings fields. It then fills the tables for
 * that type through initTables and the load methods. A type's tables stay empty until applyPolicy
 * has run for that type, and all settings and maps are public and mutable.
 */
package com.lorritor.vcard;

import android.content.Context;

import com.lorritor.serializer.PolicyLoader;
import com.lorritor.serializer.VxxConfigPB;
import com.lorritor.vcard.calendar.CalendarSettings;
import com.lorritor.vcard.codec.CodecSettings;

import java.util.HashMap;

/**
 * Parse settings such as code tables
 */
public class ParseConfig {
	private String  vcardPolicyName = "default";
	private String  calendarPolicyName = "default";
	private String  messageVersionKey = "default"; 
	private String  vcardVersionKey = "default";
	private String  calendarVersionKey = "default";
 
	/**
	 * Each escape string defaults to two characters, a semicolon and a backslash, from the Java
	 * literal ";\\". applyPolicy replaces the vCard and calendar ones with the policy's value.
	 */
	private String  vcardEscChar =  ";\\";
	private String  calendarEscChar =  ";\\";
	private String  messageEscChar =  ";\\";
	/**
	 * vCard escape encoding mode taken from the policy; it stays zero until a vCard policy is
	 * applied.
	 */
	private int vcardEscEncode = 0x00;
	private boolean vcardEscSinglefield = true;
	
	/**
	 * Charsets used for vCard values, replaced by a vCard policy. The calendar-prefixed twins hold
	 * the same settings for calendar data and are replaced only by a calendar policy.
	 */
	public String quotedPrintCharset = "ISO-8859-1"; 
	public String calendarQuotedPrintCharset = "ISO-8859-1";
	public String defaultCharset = "UTF-8";
	public String calendarDefaultCharset = "UTF-8";
	/**
	 * Null means no override. It is set to "UTF-8" only when a loaded vCard policy reports the
	 * name "spec_8". Nothing in this class sets it back to null, so it persists across later
	 * applyPolicy calls on the same instance.
	 */
	public String forcedCharset = null;

	/**
	 * Quoted-printable flags copied from each policy's QpBeginWithBlank setting; they stay true
	 * until a policy replaces them.
	 */
	public boolean  qpBeginWithBlank = true;
	public boolean  calendarQpBeginWithBlank = true;
	  
	/**
	 * Message options set from a vMessage policy; both stay true when no message policy is found.
	 */
	public boolean hasXNokDt = true;
	public boolean dateIsUtc = true;

	/**
	 * Maps a vCard property name to a semicolon-separated string of type parameter names, for
	 * example "URL" to "HOME;WORK". initTables fills it for types 0 and 2.
	 */
	public HashMap vcardTypeParams = new HashMap();
	/**
	 * Code tables map String keys to Integer codes, autoboxed from the int literals. Keys join a
	 * property name and its parameters with semicolons, such as "TEL;CELL;WORK".
	 */
	public HashMap vcardPropertyCodes;
	public HashMap calendarComponentCodes;
	public HashMap calendarPropertyCodes;
	public HashMap messagePropertyCodes;
	
	/**
	 * Creates empty tables; none holds entries until applyPolicy runs for a matching type number.
	 */
	public ParseConfig() {
	    vcardTypeParams.clear();
    
	    vcardPropertyCodes = new HashMap();
	    vcardPropertyCodes.clear();
    
	    calendarComponentCodes = new HashMap();
	    calendarComponentCodes.clear();
    
	    calendarPropertyCodes = new HashMap();
	    calendarPropertyCodes.clear();
	      
	    messagePropertyCodes = new HashMap();
	    messagePropertyCodes.clear();
	}

	// 0: vCard, 1 and 6: calendar, 2: message
	private void initTables(int typeVersion) {
        // Type 2 (message) also loads the vCard tables, so a message parse has vCard type
        // parameters and property codes as well as message codes.
        if (0 == typeVersion || 2 == typeVersion) {
            // Clearing first makes a repeated call replace the entries instead of merging them
            // with a previous load.
            vcardTypeParams.clear();
            vcardTypeParams.put( "ADR", "DOM;INTL;PARCEL;HOME;WORK");
            vcardTypeParams.put("LABEL", "DOM;INTL;PARCEL;HOME;WORK");
            vcardTypeParams.put("TEL", "MSG;VOICE;FAX;CELL;VIDEO;PAGER;BBS;MODEM;CAR;ISDN;PCS;HOME;WORK;"
                    + "COMPANY;RADIO;ASSISTANT;X-TELEX;X-MMS;X-MVPN;XMVPN;X-MAIN;TLX;PREF;CALLBACK");
            vcardTypeParams.put("EMAIL", "INTERNET;X400;HOME;WORK;CELL");
            vcardTypeParams.put("URL", "HOME;WORK");
            vcardTypeParams.put("X-SIP", "SWIS;POC;VOIP;HOME;WORK");
            vcardTypeParams.put("X-INDEX", "SIM");
            loadVcardCodes("default");
        }
        // Calendar types 1 and 6 share one set of tables.
        if (1 == typeVersion || 6 == typeVersion) {
            calendarComponentCodes.clear();
            calendarComponentCodes.put( "MISCELLANEOUS",0x00);
            calendarComponentCodes.put( "APPOINTMENT",0x05);
            calendarComponentCodes.put( "MEETING",0x05);
            calendarComponentCodes.put( "PHONE CALL",0x07);
            calendarComponentCodes.put( "EVENT",0x0b);
            calendarComponentCodes.put( "ANNIVERSARY",0x0c);
            calendarComponentCodes.put( "BIRTHDAY",0x0e);
            calendarComponentCodes.put( "TODO",0x00);
            calendarComponentCodes.put( "TASK",0x01);
            loadCalendarCodes("default");
        }
        if (2 == typeVersion) {
            loadMessageCodes("default");
        }
	}
	
	/**
	 * Fills vcardPropertyCodes only when name equals "default", ignoring case. Any other name
	 * leaves the map as it was, without clearing it. Each put replaces any earlier value for the
	 * same key.
	 */
	private void loadVcardCodes(String name) {
        if (name.equalsIgnoreCase("default")) {
            vcardPropertyCodes.clear();
            // Lookups need the exact key string, with parameters in the order written here.
            // "TEL;CELL;WORK" gives 0x7c, but "TEL;WORK;CELL" has no entry, so get returns null.
            vcardPropertyCodes.put("N;FN", 0x01);
            vcardPropertyCodes.put("N;LN", 0x02);
            vcardPropertyCodes.put("N;MIDDLENAME", 0x03);
            vcardPropertyCodes.put("N;TITLE", 0x06);
            vcardPropertyCodes.put("N;SUFFIX", 0x07);
            vcardPropertyCodes.put("FN", 0x05);
            vcardPropertyCodes.put("TITLE", 0x0faf);
            vcardPropertyCodes.put("ORG;FIRM", 0x0fc1);
            vcardPropertyCodes.put("ORG;DEPARTMENT", 0x0fa2);
            vcardPropertyCodes.put("NOTE", 0x0bba);
            vcardPropertyCodes.put("BDAY", 0x0fa3);
            // Alias keys map to one code: X-ASSISTANT, X-MOT-ASSISTANT and AGENT all give 0x0fb4,
            // so a search by value cannot tell which key was used.
            vcardPropertyCodes.put("X-ASSISTANT", 0x0fb4);
            vcardPropertyCodes.put("X-MOT-ASSISTANT", 0x0fb4);
            vcardPropertyCodes.put("AGENT", 0x0fb4);
            vcardPropertyCodes.put("X-ASSISTANT-TEL", 0x75);
            vcardPropertyCodes.put("X-SPOUSE", 0x0fb1);
            vcardPropertyCodes.put("X-MOT-SPOUSE", 0x0fb1);
            vcardPropertyCodes.put("X-CHILDREN", 0x0fb2);
            vcardPropertyCodes.put("X-MOT-CHILD", 0x0fb2);
            vcardPropertyCodes.put("X-ANNIVERSARY", 0x0fb3);
            vcardPropertyCodes.put("ANNIVERSARY", 0x0fb3);
            vcardPropertyCodes.put("TEL;CAR", 0x72);
            // Some parameter combinations collapse onto the code of a shorter key, as "TEL;CELL"
            // and "TEL;VOICE;CELL" both give 0x68.
            vcardPropertyCodes.put("TEL;VOICE;CAR", 0x72);
            vcardPropertyCodes.put("TEL", 0x6c);
            vcardPropertyCodes.put("TEL;MSG", 0x88);
            vcardPropertyCodes.put("TEL;MSG;VOICE", 0x88);
            vcardPropertyCodes.put("TEL;ISDN", 0x73);
            vcardPropertyCodes.put("TEL;HOME", 0x66);
            vcardPropertyCodes.put("TEL;WORK", 0x64);
            vcardPropertyCodes.put("TEL;VOICE", 0x6d);
            vcardPropertyCodes.put("TEL;VOICE;HOME", 0x67);
            vcardPropertyCodes.put("TEL;VOICE;WORK", 0x65);
            vcardPropertyCodes.put("TEL;VOICE;CELL", 0x68);
            vcardPropertyCodes.put("TEL;VOICE;PAGER", 0x6a);
            vcardPropertyCodes.put("TEL;VOICE;VOICE", 0x6c);
            vcardPropertyCodes.put("TEL;VOICE;FAX", 0x6e);
            vcardPropertyCodes.put("TEL;VIDEO", 0x7d);
            vcardPropertyCodes.put("TEL;VIDEO;HOME", 0x7e);
            vcardPropertyCodes.put("TEL;VIDEO;WORK", 0x7f);
            vcardPropertyCodes.put("TEL;CELL", 0x68);
            vcardPropertyCodes.put("TEL;CELL;HOME", 0x69);
            vcardPropertyCodes.put("TEL;CELL;WORK", 0x7c);
            vcardPropertyCodes.put("TEL;FAX", 0x6e);
            vcardPropertyCodes.put("TEL;FAX;HOME", 0x6f);
            vcardPropertyCodes.put("TEL;FAX;WORK", 0x70);
            vcardPropertyCodes.put("TEL;PAGER", 0x6a);
            vcardPropertyCodes.put("TEL;PREF", 0x76);
            vcardPropertyCodes.put("TEL;X-MAIN", 0x76);
            vcardPropertyCodes.put("TEL;HOME;PREF", 0x66);
            vcardPropertyCodes.put("TEL;WORK;PREF", 0x74);
            vcardPropertyCodes.put("TEL;CELL;PREF", 0x68);
            vcardPropertyCodes.put("TEL;VIDEO;PREF", 0x7d);
            vcardPropertyCodes.put("TEL;FAX;PREF", 0x6e);
            vcardPropertyCodes.put("TEL;CALLBACK", 0x71);
            vcardPropertyCodes.put("TEL;PAGER;HOME", 0x6b);
            vcardPropertyCodes.put("TEL;PAGER;WORK", 0x83);
            vcardPropertyCodes.put("TEL;COMPANY;PREF", 0x74);
            vcardPropertyCodes.put("TEL;RADIO", 0x77);
            vcardPropertyCodes.put("TEL;ASSISTANT", 0x75);
            vcardPropertyCodes.put("TEL;X-TELEX", 0x78);
            vcardPropertyCodes.put("TEL;TLX", 0x78);
            vcardPropertyCodes.put("TEL;X-MMS", 0x88);
            vcardPropertyCodes.put("TEL;X-MVPN", 0x89);
            vcardPropertyCodes.put("TEL;XMVPN", 0x89);
            vcardPropertyCodes.put("EMAIL", 0x3e8);
            vcardPropertyCodes.put("EMAIL;HOME", 0x3e9);
            vcardPropertyCodes.put("EMAIL;WORK", 0x3ea);
            vcardPropertyCodes.put("EMAIL;INTERNET", 0x3eb);
            vcardPropertyCodes.put("EMAIL;INTERNET;HOME", 0x3ec);
            vcardPropertyCodes.put("EMAIL;INTERNET;WORK", 0x3ed);
            vcardPropertyCodes.put("EMAIL;CELL", 0x057b);
            vcardPropertyCodes.put("URL", 0x05dc);
            vcardPropertyCodes.put("URL;HOME", 0x05dd);
            vcardPropertyCodes.put("URL;WORK", 0x05de);
            // Each kind of address has one whole-property key ("ADR", "ADR;HOME", "ADR;WORK") plus
            // one key per component suffix such as STREET or POSTAL, each with its own code.
            vcardPropertyCodes.put("ADR", 0x13ee);
            vcardPropertyCodes.put("ADR;POST", 0x07ee);
            vcardPropertyCodes.put("ADR;EXTENDED", 0x07ef);
            vcardPropertyCodes.put("ADR;STREET", 0x07f0);
            vcardPropertyCodes.put("ADR;LOCALITY", 0x07f2);
            vcardPropertyCodes.put("ADR;REGION", 0x07f3);
            vcardPropertyCodes.put("ADR;POSTAL", 0x07f4);
            vcardPropertyCodes.put("ADR;COUNTRY", 0x07f6);
            vcardPropertyCodes.put("LABEL;HOME", 0x0fa7);
            vcardPropertyCodes.put("ADR;HOME", 0x13ec);
            vcardPropertyCodes.put("ADR;HOME;POST", 0x07e3);
            vcardPropertyCodes.put("ADR;HOME;EXTENDED", 0x07e4);
            vcardPropertyCodes.put("ADR;HOME;STREET", 0x07d2);
            vcardPropertyCodes.put("ADR;HOME;LOCALITY", 0x07d4);
            vcardPropertyCodes.put("ADR;HOME;REGION", 0x07d5);
            vcardPropertyCodes.put("ADR;HOME;POSTAL", 0x07d6);
            vcardPropertyCodes.put("ADR;HOME;COUNTRY", 0x07d8);
            vcardPropertyCodes.put("LABEL;WORK", 0x0fa6);
            vcardPropertyCodes.put("ADR;WORK", 0x13ed);
            vcardPropertyCodes.put("ADR;WORK;POST", 0x07e5);
            vcardPropertyCodes.put("ADR;WORK;EXTENDED", 0x07e6);
            vcardPropertyCodes.put("ADR;WORK;STREET", 0x07da);
            vcardPropertyCodes.put("ADR;WORK;LOCALITY", 0x07dc);
            vcardPropertyCodes.put("ADR;WORK;REGION", 0x07dd);
            vcardPropertyCodes.put("ADR;WORK;POSTAL", 0x07de);
            vcardPropertyCodes.put("ADR;WORK;COUNTRY", 0x07e0);
            // Every X-SIP key without HOME or WORK shares 0x106b.
            vcardPropertyCodes.put("X-SIP", 0x106b);
            vcardPropertyCodes.put("X-SIP;SWIS", 0x106b);
            vcardPropertyCodes.put("X-SIP;POC", 0x106b);
            vcardPropertyCodes.put("X-SIP;VOIP", 0x106b);
            vcardPropertyCodes.put("X-SIP;VOIP;HOME", 0x1069);
            vcardPropertyCodes.put("X-SIP;VOIP;WORK", 0x106a);
            vcardPropertyCodes.put("X-EPOCSECONDNAME", 0x0fa5);
            vcardPropertyCodes.put("X-NICKNAME", 0x0fa5);
            vcardPropertyCodes.put("X-MOT-NICKNAME", 0x0fa5);
            vcardPropertyCodes.put("NICKNAME", 0x0fa5);
            vcardPropertyCodes.put("X-MOT-MANAGER", 0x0fb5);
            vcardPropertyCodes.put("PHOTO", 0x13ef);
            vcardPropertyCodes.put("CATEGORIES", 0x0bca);
            vcardPropertyCodes.put("X-IMPP", 0x0fd1);
            vcardPropertyCodes.put("X-AIM", 0x0fb7);
            vcardPropertyCodes.put("X-MSN", 0x0fb8);
            vcardPropertyCodes.put("X-YAHOO", 0x0fb9);
            vcardPropertyCodes.put("X-SKYPE-USERNAME", 0x0fba);
            vcardPropertyCodes.put("X-QQ", 0x0fbb);
            vcardPropertyCodes.put("X-GOOGLE-TALK", 0x0fbc);
            vcardPropertyCodes.put("X-ICQ", 0x0fbd);
            vcardPropertyCodes.put("X-JABBER", 0x0fbe);
            vcardPropertyCodes.put("FDINCORRECTFIELD", 0x232d);
            vcardPropertyCodes.put("X-INDEX;SIM", 0x232e);
            vcardPropertyCodes.put("X-NETMEETING", 0x0fd2);
            vcardPropertyCodes.put("X-ANDROID-CUSTOM", 0x0fd3);
            vcardPropertyCodes.put("X-PHONETIC-FIRST-NAME", 0x08);
            vcardPropertyCodes.put("X-PHONETIC-MIDDLE-NAME", 0x09);
            vcardPropertyCodes.put("X-PHONETIC-LAST-NAME",0x0a);
        }
	}
	
	/**
	 * Follows the same rule as loadVcardCodes: only "default", in any case, clears and fills the
	 * table.
	 */
	private void loadCalendarCodes(String name) {
        if (name.equalsIgnoreCase("default")) {
            calendarPropertyCodes.clear();
            calendarPropertyCodes.put("TZ", 0xda);
            calendarPropertyCodes.put("DAYLIGHT", 0x00);
            calendarPropertyCodes.put("BEGIN", 0x01);
            calendarPropertyCodes.put("X-EPOCAGENDAENTRYTYPE", 0x02);
            calendarPropertyCodes.put("CATEGORIES", 0x02);
            calendarPropertyCodes.put("DTSTART", 0x65);
            calendarPropertyCodes.put("DTEND", 0x66);
            // DUE shares DTEND's code 0x66, and the AALARM and DALARM keys share codes as well, so
            // both alarm forms map alike.
            calendarPropertyCodes.put("DUE", 0x66);
            calendarPropertyCodes.put("COMPLETED", 0x6a);
            calendarPropertyCodes.put("STATUS", 0xca);
            calendarPropertyCodes.put("DESCRIPTION", 0x0c);
            calendarPropertyCodes.put("SUMMARY", 0x0b);
            calendarPropertyCodes.put("LOCATION", 0x0d);
            calendarPropertyCodes.put("CLASS", 0xcb);
            calendarPropertyCodes.put("SEQUENCE", 0x0);
            calendarPropertyCodes.put("PRIORITY", 0xce);
            calendarPropertyCodes.put("AALARM", 0xc9);
            calendarPropertyCodes.put("AALARM;TIME", 0x69);
            calendarPropertyCodes.put("DALARM", 0xc9);
            calendarPropertyCodes.put("DALARM;TIME", 0x69);
            // RRULE is split into one key per field name after the semicolon, each with its own
            // code.
            calendarPropertyCodes.put("RRULE;TYPE", 0xd3);
            calendarPropertyCodes.put("RRULE;STARTTIME", 0x67);
            calendarPropertyCodes.put("RRULE;ENDTIME", 0x68);
            calendarPropertyCodes.put("RRULE;DAYOFMONTH", 0xd1);
            calendarPropertyCodes.put("RRULE;MONTHOFYEAR", 0xd2);
            calendarPropertyCodes.put("RRULE;DAYOFYEAR", 0xdb);
            calendarPropertyCodes.put("RRULE;WEEKFLAG", 0xdf);
            calendarPropertyCodes.put("RRULE;WEEKMASK", 0xd4);
            calendarPropertyCodes.put("RRULE;INTERVAL", 0xd5);
            calendarPropertyCodes.put("RRULE;INSTANCE", 0xd8);
            calendarPropertyCodes.put("RRULE;OCCURRENCES", 0xd0);
        }
	}
	    
	/**
	 * Follows the same rule as the other loaders. X-NOK-DT and DATE both map to 0x05.
	 */
	private void loadMessageCodes(String name) {
        if (name.equalsIgnoreCase("default")) {
            messagePropertyCodes.clear();
            messagePropertyCodes.put("X-IRMC-STATUS", 0x01);
            messagePropertyCodes.put("X-IRMC-BOX",0x02);
            messagePropertyCodes.put("TELNO", 0x03);
            messagePropertyCodes.put("X-NOK-DT", 0x05);
            messagePropertyCodes.put("DATE", 0x05);
            messagePropertyCodes.put("SHOWNAME", 0x06);
            messagePropertyCodes.put("VMSGCONTENT", 0x07);
        }
	}

	/**
	 * Returns false and changes nothing for any type other than 0, 1, 2 or 6. For a known type it
	 * applies the policy PolicyLoader finds, if any, and then rebuilds that type's tables. When no
	 * policy is found, the fields keep their values, yet the tables are still built and true is
	 * returned.
	 */
	public boolean applyPolicy(Context ctx, int typeVersion, String policyName) {
        if (0 == typeVersion) {
            // policyName is passed straight to PolicyLoader; this class does not check it.
            VxxConfigPB.VCardPolicy vcardPolicy = PolicyLoader.getVCardPolicy(ctx, policyName);
            if (null != vcardPolicy)  {
                vcardEscChar = vcardPolicy.getEscChar();
                // These CodecSettings fields are static, so the change reaches every user of that
                // class in the process, not only this instance, and the last vCard policy applied
                // wins.
                CodecSettings.escChar = vcardEscChar;
                vcardEscEncode = vcardPolicy.getEscEncode();
                vcardEscSinglefield = vcardPolicy.getEscSinglefield();
                CodecSettings.escSingleField = vcardEscSinglefield;
                quotedPrintCharset = vcardPolicy.getQuotedPrintCharset();
                defaultCharset = vcardPolicy.getDefaultCharset();
                qpBeginWithBlank = vcardPolicy.getQpBeginWithBlank();
                String pn = vcardPolicy.getPolicyName();
                // The name checked here is the one inside the loaded policy, not the policyName
                // argument, and the comparison ignores case.
                if (pn != null && pn.equalsIgnoreCase("spec_8")) {
                    forcedCharset = "UTF-8";
                }
            }
        } else if (1 == typeVersion || 6 == typeVersion) {
            VxxConfigPB.VCalendarPolicy vcalPolicy = PolicyLoader.getVCalendarPolicy(ctx, policyName);
            if (null != vcalPolicy) {
                calendarEscChar = vcalPolicy.getEscChar();
                // Has the same process-wide effect as the CodecSettings assignments above, here
                // for calendar escaping.
                CalendarSettings.escChar = calendarEscChar;
                calendarQuotedPrintCharset = vcalPolicy.getQuotedPrintCharset();
                calendarDefaultCharset = vcalPolicy.getDefaultCharset();
                calendarQpBeginWithBlank = vcalPolicy.getQpBeginWithBlank();
            }
        } else if (2 == typeVersion) {
            // A message policy changes only the two date flags. Escape and charset settings keep
            // their defaults or any earlier values.
            VxxConfigPB.VMessagePolicy vmsgPolicy = PolicyLoader.getVMessagePolicy(ctx, policyName);
            if (null != vmsgPolicy) {
                hasXNokDt = vmsgPolicy.getHasXNokDt();
                dateIsUtc = vmsgPolicy.getDateIsUtc();
            }
        } else {
            return false;
        }
        // Runs only after the policy values are set. It always loads the built-in "default"
        // tables, whatever policyName was given.
        initTables(typeVersion);
        return true;
    }
}
