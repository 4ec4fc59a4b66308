/*
 * Fills the inherited XMLToken map with MetInf tag names for codes 0x05 through 0x15, plus 0xff.
 */
package com.lorritor.wbxml;

public class MetInf11Token extends XMLToken 
{
	public MetInf11Token()
	{
		super();
		m_TokenList.put( 0x05, "Anchor");
		m_TokenList.put( 0x06, "EMI");
		m_TokenList.put( 0x07, "Format");
		m_TokenList.put( 0x08, "FreeID");
		m_TokenList.put( 0x09, "FreeMem");
		m_TokenList.put( 0x0a, "Last");
		m_TokenList.put( 0x0b, "Mark");
		m_TokenList.put( 0x0c, "MaxMsgSize");
		m_TokenList.put( 0x0d, "Mem");
		m_TokenList.put( 0x0e, "MetInf");
		m_TokenList.put( 0x0f, "Next");
		m_TokenList.put( 0x10, "NextNonce");
		m_TokenList.put( 0x11, "SharedMem");
		m_TokenList.put( 0x12, "Size");
		m_TokenList.put( 0x13, "Type");
		m_TokenList.put( 0x14, "Version");
		m_TokenList.put( 0x15, "MaxObjSize");
		// As in the other tables, the name "NULL" looks up in reverse to 255.
		m_TokenList.put( 0xff, "NULL");
	}
}
