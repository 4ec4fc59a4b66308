/*
 * Groups integer result codes as constants: general outcomes at the top level and nested classes
 * for parser, communication and PIM errors, each group in its own number range. Some names repeat
 * across groups with different values, so a code has to be read together with its group.
 */
package com.lorritor.publicobj;

public class RetCode {
	/**
	 * This is the only zero code; every failure value in the class is positive.
	 */
	public static final int DERR_SUCCEED = 0; // 成功
	public static final int DERR_UNKNOWN = 1; // 未知错误
	public static final int ERROR_PARAMETER = 2;
	public static final int ERROR_PARSEXML = 3;
	public static final int ERROR_CANCEL = 4; // 用户取消

	/**
	 * Parser codes run from 10001 to 10009; DERR_DATATYPE here is 10001, while
	 * PIMError.DERR_DATATYPE is 20004.
	 */
	public class ParserError {
		public final static int DERR_DATATYPE = 10001;
		public final static int DERR_DATANOTFULL = 10002;
		public final static int DERR_LSMSNOTFULL = 10003;
		public final static int DERR_LSMSUDHI = 10004;
		public final static int DERR_PARSEPDU = 10005;
		public final static int DERR_PARSESMSNUM = 10006;
		public final static int DERR_PARTOFDATA = 10007;
		public final static int DERR_NODATALEFT = 10008;
		public final static int DERR_DECODING = 10009;

	}

	/**
	 * Communication codes run from 100 to 110; DERR_TIMEOUT here is 100, apart from
	 * PIMError.DERR_TIMEOUT at 20006.
	 */
	public class CommucationError {
		public final static int DERR_TIMEOUT = 100;
		public final static int DERR_RECVDATA = 101;
		public final static int DERR_SENDDATA = 102;
		public final static int DERR_CONNECT = 103;
		public final static int DERR_OPENBT = 104;
		public final static int DERR_NEEDPW = 105;
		public final static int DERR_SDFAIL = 106;
		public final static int DERR_CONREFUSED = 107;
		public final static int DERR_ABORTBYPEER = 108;
		public final static int DERR_FETCHUUIDS = 109;
		public final static int DERR_CONNECTIONAORT = 110;
	}

	/**
	 * PIM codes start at 20002, and each value in this class is distinct.
	 */
	public class PIMError {
		/** 基本错误 */
		public final static int DERR_MODULE = 20002;
		public final static int DERR_DEVICETYPE = 20003;
		public final static int DERR_DATATYPE = 20004;
		public final static int DERR_CHECKSUM = 20005;
		public final static int DERR_TIMEOUT = 20006;
		public final static int DERR_OPENPORT = 20007;
		public final static int DERR_LINKPHONE = 20008;
		public final static int DERR_WRITEPORT = 20009;
		public final static int DERR_READPORT = 20010;
		public final static int DERR_PACKAGE = 20011;
		public final static int DERR_FULL = 20012;
		public final static int DERR_DECODE = 20013;
		public final static int DERR_ENCODE = 20014;
		public final static int DERR_REQUEST = 20015;
		public final static int DERR_INQUIRE = 20016;
		public final static int DERR_NORESPONSE = 20017;
		public final static int DERR_COMINGCALL = 20018;
		public final static int DERR_WRITEDATA = 20019;
		public final static int DERR_READDATA = 20020;
		public final static int DERR_CANCEL = 20021;

		/** 访问错误 */
		public final static int DERR_ACCESS = 20022;
		public final static int DERR_NOFILE = 20023;
		public final static int DERR_LOADDLL = 20024;
		public final static int DERR_INITIALIZE = 20025;
		public final static int DERR_DUPLICATE = 20026;
		public final static int DERR_DUPLICATENAME = 20027;
		public final static int DERR_NONETWORK = 20028;
		/**
		 * 20029 is not assigned; the numbering resumes at 20030.
		 */
		public final static int DERR_ACCESSDEFFOLDER = 20030;
		public final static int DERR_OVERLONGFILENAME = 20031;
		public final static int DERR_DIRECTORYNOTEMPTY = 20032;
		public final static int DERR_COPYRIGHTPROTECTED = 20033;
		public final static int DERR_DISMATCHDATA = 20034;
		public final static int DERR_TOOLARGEEXCEPTION = 20035;
		public final static int DERR_OPERAPPEXCEPTION = 20036;
	}
}
