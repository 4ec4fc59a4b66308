/*
 * Fills the inherited XMLToken map with MetInf tag names; codes 0x05 to 0x15 match MetInf11Token,
 * and 0x16 adds FieldLevel.
 */
package com.lorritor.wbxml;

public class MetInf12Token extends XMLToken 
{
	public MetInf12Token()
	{
		super();
		m_TokenList.put( 0x05, "Anchor");
		m_TokenList.put( 0x06, "EMI");
		m_TokenList.put( 0x07, "Format");
		m_TokenList.put( 0x08, "FreeID");
		m_TokenList.put( 0x09, "FreeMem");
		m_TokenList.put( 0x0A, "Last");
		m_TokenList.put( 0x0B, "Mark");
		m_TokenList.put( 0x0C, "MaxMsgSize");
		m_TokenList.put( 0x0D, "Mem");
		m_TokenList.put( 0x0E, "MetInf");
		m_TokenList.put( 0x0F, "Next");
		m_TokenList.put( 0x10, "NextNonce");
		m_TokenList.put( 0x11, "SharedMem");
		m_TokenList.put( 0x12, "Size");
		m_TokenList.put( 0x13, "Type");
		m_TokenList.put( 0x14, "Version");
		m_TokenList.put( 0x15, "MaxObjSize");
        // A reverse lookup of "FieldLevel" gives 0x16 (22) here but -1 with MetInf11Token, which
        // has no such entry.
        m_TokenList.put( 0x16, "FieldLevel");

        m_TokenList.put( 0xff, "NULL");
	}
}
