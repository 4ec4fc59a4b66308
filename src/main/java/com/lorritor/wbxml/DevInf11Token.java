/*
 * Token table for DevInf 1.1 code page 0: the constructor fills the inherited m_TokenList with
 * pairs of tag byte and element name, and ConvertXML installs this table for document ID 0x0FD4
 * and asks it for tag bytes through getTokenID.
 */
package com.lorritor.wbxml;

public class DevInf11Token extends XMLToken {

	  public DevInf11Token()
	  {
	   // Codes 0x05 through 0x2A form one run with one name per code; WBXML reserves codes below
	   // 0x05 for global tokens such as switch-page, end and inline string.
	   m_TokenList.put(0x05, "CTCap");
	   m_TokenList.put(0x06, "CTType");
	   m_TokenList.put(0x07, "DataStore");
	   m_TokenList.put(0x08, "DataType");
	   m_TokenList.put(0x09, "DevID");
	   m_TokenList.put(0x0A, "DevInf");
	   m_TokenList.put(0x0B, "DevTyp");
	   m_TokenList.put(0x0C, "DisplayName");
	   m_TokenList.put(0x0D, "DSMem");
	   m_TokenList.put(0x0E, "Ext");
	   m_TokenList.put(0x0F, "FwV");
	   m_TokenList.put(0x10, "HwV");
	   m_TokenList.put(0x11, "Man");
	   m_TokenList.put(0x12, "MaxGUIDSize");
	   m_TokenList.put(0x13, "MaxID");
	   m_TokenList.put(0x14, "MaxMem");
	   m_TokenList.put(0x15, "Mod");
	   m_TokenList.put(0x16, "OEM");
	   m_TokenList.put(0x17, "ParamName");
	   m_TokenList.put(0x18, "PropName");
	   m_TokenList.put(0x19, "Rx");
	   m_TokenList.put(0x1A, "Rx-Pref");
	   m_TokenList.put(0x1B, "SharedMem");
	   m_TokenList.put(0x1C, "Size");
	   m_TokenList.put(0x1D, "SourceRef");
	   m_TokenList.put(0x1E, "SwV");
	   m_TokenList.put(0x1F, "SyncCap");
	   m_TokenList.put(0x20, "SyncType");
	   m_TokenList.put(0x21, "Tx");
	   m_TokenList.put(0x22, "Tx-Pref");
	   m_TokenList.put(0x23, "ValEnum");
	   m_TokenList.put(0x24, "VerCT");
	   m_TokenList.put(0x25, "VerDTD");
	   m_TokenList.put(0x26, "XNam");
	   m_TokenList.put(0x27, "XVal");
	   // UTC, SupportNumberOfChanges and SupportLargeObjs continue the run right after XVal, at
	   // 0x28 to 0x2A.
	   m_TokenList.put(0x28, "UTC");
	   m_TokenList.put(0x29, "SupportNumberOfChanges");
	   m_TokenList.put(0x2A, "SupportLargeObjs");
	   // 0xFF lies outside the run and is stored with the name NULL.
	   m_TokenList.put(0xFF, "NULL");
	  }
	  
}
