/*
 * Builds the token-to-tag table for DevInf 1.2 documents by filling the map that the XMLToken
 * constructor creates. SamConvertXML installs this table when the document type string contains
 * the DevInf 1.2 public identifier, and lookups then go through getTokenTag and getTokenID.
 */
package com.lorritor.wbxml;

public class DevInf12Token extends XMLToken 
{
	public DevInf12Token()
	{
		super();
		// Codes start at 0x05, and getTokenTag returns null for any code not put here, such as
		// 0x01.
		m_TokenList.put( 0x05, "CTCap");
		m_TokenList.put( 0x06, "CTType");
		m_TokenList.put( 0x07, "DataStore");
		m_TokenList.put( 0x08, "DataType");
		m_TokenList.put( 0x09, "DevID");
		m_TokenList.put( 0x0A, "DevInf");
		m_TokenList.put( 0x0B, "DevTyp");
		m_TokenList.put( 0x0C, "DisplayName");
		m_TokenList.put( 0x0D, "DSMem");
		m_TokenList.put( 0x0E, "Ext");
		m_TokenList.put( 0x0F, "FwV");
		m_TokenList.put( 0x10, "HwV");
		m_TokenList.put( 0x11, "Man");
        m_TokenList.put( 0x12, "MaxGUIDSize");
		m_TokenList.put( 0x13, "MaxID");
		m_TokenList.put( 0x14, "MaxMem");
		m_TokenList.put( 0x15, "Mod");
		m_TokenList.put( 0x16, "OEM");
		m_TokenList.put( 0x17, "ParamName");
		m_TokenList.put( 0x18, "PropName");
		m_TokenList.put( 0x19, "Rx");
		m_TokenList.put( 0x1A, "Rx-Pref");
		m_TokenList.put( 0x1B, "SharedMem");
		m_TokenList.put( 0x1C, "Size");
		m_TokenList.put( 0x1D, "SourceRef");
		m_TokenList.put( 0x1E, "SwV");
		m_TokenList.put( 0x1F, "SyncCap");
		m_TokenList.put( 0x20, "SyncType");
		m_TokenList.put( 0x21, "Tx");
		m_TokenList.put( 0x22, "Tx-Pref");
		m_TokenList.put( 0x23, "ValEnum");
		m_TokenList.put( 0x24, "VerCT");
		m_TokenList.put( 0x25, "VerDTD");
		m_TokenList.put( 0x26, "XNam");
		m_TokenList.put( 0x27, "XVal");
        m_TokenList.put( 0x28, "UTC");
        m_TokenList.put( 0x29, "SupportNumberOfChanges");
        m_TokenList.put( 0x2a, "SupportLargeObjs");
        m_TokenList.put( 0x2b, "Property");
        m_TokenList.put( 0x2c, "PropParam");
        m_TokenList.put( 0x2d, "MaxOccur");
        m_TokenList.put( 0x2e, "NoTruncate");  
        // Code 0x2f is skipped, so getTokenTag(0x2f) returns null while 0x2e and 0x30 both
        // resolve.
        m_TokenList.put( 0x30, "Filter-Rx");  
        m_TokenList.put( 0x31, "FilterCap");
        m_TokenList.put( 0x32, "FilterKeyword");
        m_TokenList.put( 0x33, "FieldLevel");
        m_TokenList.put( 0x34, "SupportHierarchicalSync");

        // 0xff maps to the plain name "NULL", so getTokenID("NULL") returns 255 like any other
        // tag.
        m_TokenList.put( 0xff, "NULL");
	}
}
