/*
 * Fills the inherited XMLToken map with SyncML 1.1 tag names for codes 0x05 to 0x34, plus 0xff.
 * SamConvertXML installs it when the document type contains the SyncML 1.1 public identifier.
 */
package com.lorritor.wbxml;

public class SyncML11Token extends XMLToken 
{
	public SyncML11Token()
	{
		super();
		// Each code is one entry, and this table stops at 0x34 apart from 0xff, so getTokenTag on
		// an unlisted code such as 0x35 returns null.
		m_TokenList.put( 0x05, "Add");
		m_TokenList.put( 0x06, "Alert");
		m_TokenList.put( 0x07, "Archive");
		m_TokenList.put( 0x08, "Atomic");
		m_TokenList.put( 0x09, "Chal");
		m_TokenList.put( 0x0A, "Cmd");
		m_TokenList.put( 0x0B, "CmdID");
		m_TokenList.put( 0x0C, "CmdRef");
		m_TokenList.put( 0x0D, "Copy");
		m_TokenList.put( 0x0E, "Cred");
		m_TokenList.put( 0x0F, "Data");
		m_TokenList.put( 0x10, "Delete");
		m_TokenList.put( 0x11, "Exec");
		m_TokenList.put( 0x12, "Final");
		m_TokenList.put( 0x13, "Get");
		m_TokenList.put( 0x14, "Item");
		m_TokenList.put( 0x15, "Lang");
		m_TokenList.put( 0x16, "LocName");
		m_TokenList.put( 0x17, "LocURI");
		m_TokenList.put( 0x18, "Map");
		m_TokenList.put( 0x19, "MapItem");
		m_TokenList.put( 0x1A, "Meta");
		m_TokenList.put( 0x1B, "MsgID");
		m_TokenList.put( 0x1C, "MsgRef");
		m_TokenList.put( 0x1D, "NoResp");
		m_TokenList.put( 0x1E, "NoResults");
		m_TokenList.put( 0x1F, "Put");
		m_TokenList.put( 0x20, "Replace");
		m_TokenList.put( 0x21, "RespURI");
		m_TokenList.put( 0x22, "Results");
		m_TokenList.put( 0x23, "Search");
		m_TokenList.put( 0x24, "Sequence");
		m_TokenList.put( 0x25, "SessionID");
		m_TokenList.put( 0x26, "SftDel");
		m_TokenList.put( 0x27, "Source");
		m_TokenList.put( 0x28, "SourceRef");
		m_TokenList.put( 0x29, "Status");
		m_TokenList.put( 0x2a, "Sync");
		m_TokenList.put( 0x2b, "SyncBody");
		m_TokenList.put( 0x2c, "SyncHdr");
		m_TokenList.put( 0x2d, "SyncML");
		m_TokenList.put( 0x2e, "Target");
		m_TokenList.put( 0x2f, "TargetRef");
		// 0x30 carries the placeholder text as its tag, so getTokenTag(0x30) returns that text
		// rather than null, and only that exact string maps back to 0x30.
		m_TokenList.put( 0x30, "Reserved for future use");
		m_TokenList.put( 0x31, "VerDTD");
		m_TokenList.put( 0x32, "VerProto");
		m_TokenList.put( 0x33, "NumberOfChanges");
		m_TokenList.put( 0x34, "MoreData");
		
		m_TokenList.put( 0xff, "NULL");
	}
}
