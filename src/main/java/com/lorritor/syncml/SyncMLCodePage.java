/*
 * Fills the inherited token table with SyncML element names keyed by their single-byte token
 * values, so CodeTable's lookups can translate in both directions.
 */
package com.lorritor.syncml;

public class SyncMLCodePage extends CodeTable {
	
	/**
	 * Keys are autoboxed to Integer, which matches the Integer cast in lookupCode and the boxed
	 * key that lookupName passes to get.
	 */
	public SyncMLCodePage()
	{
		// SyncML tokens
		tokenMap.put( 0x05, "Add");
		tokenMap.put( 0x06, "Alert");
		tokenMap.put( 0x07, "Archive");
		tokenMap.put( 0x08, "Atomic");
		tokenMap.put( 0x09, "Chal");
		tokenMap.put( 0x0a, "Cmd");
		tokenMap.put( 0x0b, "CmdID");
		tokenMap.put( 0x0c, "CmdRef");
		tokenMap.put( 0x0d, "Copy");
		tokenMap.put( 0x0e, "Cred");
		tokenMap.put( 0x0f, "Data");
		tokenMap.put( 0x10, "Delete");
		tokenMap.put( 0x11, "Exec");
		tokenMap.put( 0x12, "Final");
		tokenMap.put( 0x13, "Get");
		tokenMap.put( 0x14, "Item");
		tokenMap.put( 0x15, "Lang");
		tokenMap.put( 0x16, "LocName");
		tokenMap.put( 0x17, "LocURI");
		tokenMap.put( 0x18, "Map");
		tokenMap.put( 0x19, "MapItem");
		tokenMap.put( 0x1a, "Meta");
		tokenMap.put( 0x1b, "MsgID");
		tokenMap.put( 0x1c, "MsgRef");
		tokenMap.put( 0x1d, "NoResp");
		tokenMap.put( 0x1e, "NoResults");
		tokenMap.put( 0x1f, "Put");
		tokenMap.put( 0x20, "Replace");
		tokenMap.put( 0x21, "RespURI");
		tokenMap.put( 0x22, "Results");
		tokenMap.put( 0x23, "Search");
		tokenMap.put( 0x24, "Sequence");
		tokenMap.put( 0x25, "SessionID");
		tokenMap.put( 0x26, "SftDel");
		tokenMap.put( 0x27, "Source");
		tokenMap.put( 0x28, "SourceRef");
		tokenMap.put( 0x29, "Status");
		tokenMap.put( 0x2a, "Sync");
		tokenMap.put( 0x2b, "SyncBody");
		tokenMap.put( 0x2c, "SyncHdr");
		tokenMap.put( 0x2d, "SyncML");
		tokenMap.put( 0x2e, "Target");
		tokenMap.put( 0x2f, "TargetRef");
		// This name is a phrase, so lookupCode finds it only when given that exact text, case
		// included, because the comparison is case-sensitive.
		tokenMap.put( 0x30, "Reserved for future use");
		tokenMap.put( 0x31, "VerDTD");
		tokenMap.put( 0x32, "VerProto");
		tokenMap.put( 0x33, "NumberOfChanges");
		tokenMap.put( 0x34, "MoreData");
		tokenMap.put( 0x35, "Field");
		tokenMap.put( 0x36, "Filter");
		tokenMap.put( 0x37, "Record");
		tokenMap.put( 0x38, "FilterType");
		tokenMap.put( 0x39, "SourceParent");
		tokenMap.put( 0x3a, "TargetParent");
		tokenMap.put( 0x3b, "Move");
		tokenMap.put( 0x3c, "Correlator");
		// 0xff is stored like the other tokens, so lookupName(0xff) returns the string "NULL"
		// rather than a Java null, and lookupCode("NULL") returns 255.
		tokenMap.put(0xff, "NULL");
	}
}
