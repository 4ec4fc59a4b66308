/*
 * Shared constants: numeric codes for exit status, errors and content kinds, string tags that name
 * each content kind, asset file names, fallback values stored as strings, and the element and
 * attribute names read from XML configuration. Everything is static, so callers read the values
 * straight off the class and never create an instance. The content names in supportedModXMLmarks
 * and the PHONEBOOK to ALARM indexes form one list in the same order.
 */
package com.lorritor.config;

public class Constants {
	
	/**
	 * Unlike most of the values here these two are not final, so any caller can reassign them.
	 */
	public static int READING_DATA = 0;
	public static int WRITING_DATA = 1;
	
	public final static int EXIT_SUCCESS =0;
	public final static int EXIT_FAILURE =1;
	
	/**
	 * The error codes start at 1, so none of them equals EXIT_SUCCESS.
	 */
	public final static int ERROR_COMMUNICATION  = 1;
	public final static int ERROR_PARSE = 2;
	public final static int ERROR_PIM = 3;
	public final static String CONTENT_PB = "pb";
	public final static String CONTENT_CAL = "cal";
	public final static String CONTENT_SMS = "sms";
	public final static String CONTENT_BM = "bookmark";
	public final static String CONTENT_PHOTO = "photo";
	public final static String CONTENT_MUSIC = "music";
	public final static String CONTENT_TASK = "task";
	public final static String CONTENT_SETTINGS = "settings";
	public final static String CONTENT_ALARM = "alarm";
	/**
	 * Array order matches the index constants below: position 0 is CONTENT_PB, matching PHONEBOOK,
	 * and position 8 is CONTENT_ALARM, matching ALARM.
	 */
	public static String[] supportedModXMLmarks = {CONTENT_PB, CONTENT_CAL, CONTENT_SMS, CONTENT_BM, CONTENT_PHOTO, CONTENT_MUSIC, CONTENT_TASK, CONTENT_SETTINGS, CONTENT_ALARM};
	
	public final static int PHONEBOOK = 0;
	public final static int CALENDAR = 1;
	public final static int SMS = 2;
	public final static int BOOKMARK = 3;
	public final static int PHOTO = 4;
	public final static int MUSIC = 5;	
	public final static int TASK = 6;
	public final static int SETTINGS = 7;
	public final static int ALARM = 8;
	/**
	 * Equals the nine entries of supportedModXMLmarks, so it can serve as a loop bound over the
	 * indexes 0 to 8.
	 */
	public final static int SUPPORT_MOD = 9;

	public final static long Long_DT_19000101 = -2209017600000L;
	/**
	 * -28800000 ms is minus eight hours, and the value above sits the same eight hours before its
	 * own UTC midnight.
	 */
	public final static long Long_DT_19700101 = -28800000L;
	public final static String DEFAULT_ACCOUNT_TYPE = "native";
	public final static String DEFAULT_ACCOUNT_NAME = "device";
	/**
	 * The defaults below are kept as strings, even the count and the timeout in milliseconds, so a
	 * caller that needs a number must parse them first.
	 */
	public final static String DEFAULT_COUNT = "1";
	public final static String DEFAULT_TIMEOUT = "60000";
	public final static String SEPARATE_COMMA = ",";
	public final static String SEPARATE = ":";
	public final static String DEFAULT_RESULT = "false";
	public final static String DEFAULT_VALUE_KEY = "ERROR";
	/**
	 * ERROR_SUCCESSED and DEFAULT_VALID_VALUE hold the same text, "OK".
	 */
	public final static String ERROR_SUCCESSED = "OK";
	public final static String DEFAULT_VALID_VALUE = "OK";
	public final static String DEFAULT_EXCEPTION_DES = "missing certain unit";
	public final static String ASSETS_SERVER_APK = "BBSyncServer.apk";
	public final static String ASSETS_RETURNSTRING = "ReturnString.xml";
	public final static String ASSETS_ATCOMMAND = "ATCommand.xml";
	public final static String ASSETS_ACCOUNT = "PhoneAccounts.xml";
	public final static String ASSETS_PHONESETTING = "PhoneSetting.xml";
	public final static String ASSETS_PHONESETTING_DAT = "phonesetting.dat";
	public final static String ASSETS_VXXCONFIG_DAT = "vxxconfig.dat";
	
	public final static String BRAND_SAMSUNG = "samsung";
	public final static String MODEL_NOTEII = "SPH-L900";
	
	public final static String ENABLE = "1";
	
	public static class DeviceModel {
		public final static String DM_TCL_A998 = "TCL A998";
		public final static String DM_TCL_S900 = "TCL S900";
	}

	/**
	 * Names of the elements and attributes used in the XML configuration files; KEYWORD_OPERATION
	 * and NODE_OPERATION share the value "operation".
	 */
	public static class XMLKeyword {
		public final static String KEYWORD_AT = "at";
		public final static String KEYWORD_POLICY = "policy";
		public final static String KEYWORD_SLEEP = "sleep";
		public final static String KEYWORD_PORTOPEN = "portopen";
		public final static String KEYWORD_PORTCLOSE = "portclose";
		public final static String KEYWORD_CALLBACK = "callback";
		public final static String KEYWORD_CLASSNAME = "classname";
		public final static String KEYWORD_PARSER = "parser";
		public final static String KEYWORD_READ = "read";
		public final static String KEYWORD_OPERATION = "operation";
		public final static String KEYWORD_LOCATION = "location";
		public final static String KEYWORD_CONDITION = "condition";
		public final static String KEYWORD_POLICY_ID = "id";

		/**
		 * An inner class that holds only compile-time constants, so its values can be read without
		 * an enclosing XMLKeyword instance.
		 */
		public class ATKeyword {
			public final static String AT_VALUE_KEY = "value_key";
			public final static String AT_REG_MATCH = "reg_match";
			public final static String AT_LST_MATCH = "lst_match";
			public final static String AT_REG_SPLIT = "reg_split";
			public final static String AT_TIMEOUT = "timeout";
			public final static String AT_VALID_VALUE = "valid_value";
			public final static String AT_EXCEPTION_DES = "exception_des";			
			public final static String AT_COUNT = "count";
			public final static String AT_RESULT = "result";
		}

		public final static String NODE_OPERATION = "operation";
		public final static String NODE_CMD = "cmd";
		public final static String NODE_WAITPARSER = "waitparser";
	}
	

}
