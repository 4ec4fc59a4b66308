/*
 * Integer codes grouped by record kind: contact fields in PBFieldID, calendar fields in
 * CalFieldID, recurrence kinds in CalRecurType, and three top-level codes in RIMFieldID itself.
 * Nothing here runs. The values are only read by code that parses or builds such records, so
 * changing a value changes what every user of that constant matches. The nested classes are inner,
 * not static, classes, yet their members are reachable as RIMFieldID.PBFieldID.RIM_NAME because
 * each is a compile-time constant.
 */
package com.lorritor.rim;

public class RIMFieldID {
	/**
	 * RIM_UTF8 and RIM_UB are 0 and 1, while RIM_UNICODE_FLAG is 128, that is 0x80, the top bit of
	 * a byte. It therefore shares no bit with either, so 1 | 128 gives 129 and both parts can
	 * still be told apart.
	 */
	public static final int RIM_UTF8 = 0;
	public static final int RIM_UB = 1;
	public static final int RIM_UNICODE_FLAG = 128;

	/**
	 * Contact field codes. Because this is an inner class, older Java rules allow static fields
	 * here only when they are static final with a constant initializer, so new members must follow
	 * the same form.
	 */
	public final class PBFieldID {
	    public static final int RIM_EMAIL = 1;
	    public static final int RIM_FAX = 3;
	    public static final int RIM_HOME = 7;
	    public static final int RIM_MOBILE = 8;
	    public static final int RIM_PAGER = 9;
	    public static final int RIM_PIN = 10;
	    /**
	     * Values are not in ascending order (RIM_WORK, 6, comes after RIM_PIN, 10), so search the
	     * whole class for a number before reusing it.
	     */
	    public static final int RIM_WORK = 6;
	    public static final int RIM_DIRECT_CONNECT = 14;
	    public static final int RIM_WORK2 = 16;
	    public static final int RIM_HOME2 = 17;
	    public static final int RIM_OTHER = 18;
	    public static final int RIM_MOBILE2 = 19;
	    public static final int RIM_HOMEFAX = 20;

	    public static final int RIM_NAME = 32;
	    public static final int RIM_COMPANY_NAME = 33;
	    public static final int RIM_WORKADDRESS = 35;
	    public static final int RIM_WORKADDRESS2 = 36;
	    public static final int RIM_WORKCITY = 38;
	    public static final int RIM_WORKSTATE = 39;
	    public static final int RIM_WORKZIP = 40;
	    public static final int RIM_WORKCOUNTRY = 41;
	    public static final int RIM_JOBTITLE = 42;
	    public static final int RIM_GROUP = 44;
	    public static final int RIM_GROUP_MEMBER = 52;
	    /**
	     * RIM_TITLE (55) is listed before RIM_WEBPAGE (54), another spot where source order and
	     * numeric order differ.
	     */
	    public static final int RIM_TITLE = 55;
	    public static final int RIM_WEBPAGE = 54;
	    public static final int RIM_CATEGORIES = 59;
	    public static final int RIM_HOMEADDRESS1 = 61;
	    public static final int RIM_HOMEADDRESS2 = 62;
	    public static final int RIM_NOTE = 64;
	    public static final int RIM_USER1 = 65;
	    public static final int RIM_USER2 = 66;
	    public static final int RIM_USER3 = 67;
	    public static final int RIM_USER4 = 68;
	    public static final int RIM_HOMECITY = 69;
	    public static final int RIM_HOMESTATE = 70;
	    public static final int RIM_HOMEZIP = 71;
	    public static final int RIM_HOMECOUNTRY = 72;

	    public static final int RIM_CONTACTPICTURE = 77;
	    public static final int RIM_BIRTHDAY = 82;
	    public static final int RIM_ANNIVERSARY = 83;
	    public static final int RIM_FIELD_UNKONW1 = 84;
	    public static final int RIM_FIELD_UNKOWN2 = 85;
	    public static final int RIM_NICKNAME = 86;
	    
	    /**
	     * The instant-messaging codes 90 to 94 appear out of order, and each of the five values is
	     * used once.
	     */
	    public static final int RIM_ICQ = 92;
	    public static final int RIM_WINDOWSMESSAGER = 94;
	    public static final int RIM_AIM = 93;
	    public static final int RIM_YAHOOMESSAGER = 91;
	    public static final int RIM_GOOGLETALK = 90;
	    
	    
	}
	
	
	/**
	 * Calendar field codes. These numbers overlap the contact codes (1 is also
	 * PBFieldID.RIM_EMAIL), so a code has meaning only together with the record kind it is read
	 * from.
	 */
	public final class CalFieldID {
	    public static final int RIM_CAL_TYPE = 1;
	    public static final int RIM_CAL_DESCRIPTION = 2;
	    public static final int RIM_CAL_NOTE = 3;
	    public static final int RIM_CAL_LOCATION = 4;
	    public static final int RIM_CAL_EVENT_REMINDERTIME = 5;
	    public static final int RIM_CAL_STARTTIME = 6;
	    public static final int RIM_CAL_ENDTIME = 7;
	    public static final int RIM_CAL_TODO_DUE_STATUS = 8;
	    public static final int RIM_CAL_TODO_STATUS = 9;
	    public static final int RIM_CAL_TODO_PRIORITY = 10;
	    public static final int RIM_CAL_RECURTYPE = 12;
	    public static final int RIM_CAL_TODO_REMINDERTYPE = 14;
	    public static final int RIM_CAL_TODO_REMINDERTIME = 15;
	    public static final int RIM_CAL_TODO_UNKOWN2 = 16;
	    public static final int RIM_CAL_CATEGORIES = 17;
	    public static final int RIM_CAL_UNKOWN3 = 18;
	    
	    /**
	     * 0xff is 255, the largest value one unsigned byte can hold, far above the other calendar
	     * codes, which run from 1 to 44.
	     */
	    public static final int RIM_CAL_EVENT_ALLDAY = 0xff;
	    public static final int RIM_CAL_EVENT_SHOWTIMEAS = 28;
	    public static final int RIM_CAL_EVENT_UNKOWN3 = 27;
	    public static final int RIM_CAL_EVENT_MARKASPRIVATE = 40;
	    public static final int RIM_CAL_EVENT_UNKOWN8 = 30;
	    public static final int RIM_CAL_EVENT_UNKOWN7 = 31;
	    public static final int RIM_CAL_EVENT_UNKOWN4 = 42;
	    public static final int RIM_CAL_EVENT_UNKOWN5 = 43;
	    public static final int RIM_CAL_EVENT_UNKOWN6 = 44;
	    

	}
	/**
	 * Recurrence kinds, written in hex. 0x0c equals 12, which is also
	 * CalFieldID.RIM_CAL_RECURTYPE, but the two constants live in separate tables.
	 */
	public final class CalRecurType {
	    public static final int RIM_CAL_RECUR_DAILY = 0x01;
	    public static final int RIM_CAL_RECUR_MONTHLY_ONDATE = 0x03;
	    public static final int RIM_CAL_RECUR_MONTHLY_ONDAY = 0x04;
	    public static final int RIM_CAL_RECUR_YEARLY_ONDATE = 0x05;
	    public static final int RIM_CAL_RECUR_YEARLY_ONDAY = 0x06;
	    public static final int RIM_CAL_RECUR_WEEKLY = 0x0c;
	    
	}
}
