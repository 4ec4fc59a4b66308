package com.lorritor.atparser.sms.pdu;

/**
 * What the user data header of one SMS tells: the part of a concatenated message it carries.
 */
public class SmsDetail {

	/** Concatenation: the message reference, the number of parts and this part's number (from 1). */
	public static class SegmentInfo {
		public int reference;
		public int total;
		public int current;
	}

	/** Null when the header has no concatenation element. */
	public SegmentInfo segmentInfo;
}
