package com.lorritor.wbxml;

public class SamConvertXML extends ConvertXML 
{
	@Override
	protected boolean encodeWBXMLVersion()
	{
        // Writes the WBXML version field as the single byte 1.
        m_Buffer.setByte( 1 );
 		return true;
	}
	@Override
	protected boolean encodeXmlDocPubDocID()
	{
        String strPublicID;
        strPublicID = m_XmlDocEx.getDocTypeString();
        
        // The code page state is reset for each new document, before any tag tokens are written.
        m_bCodePageChanged = false;
        m_nCodePageID = 0;
        
        // WBXML public identifiers for the SyncML and DevInf DTDs
        if ( strPublicID.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") > 0 )
        {
            m_nDocID = 0x1201;
        	m_XMLToken = new SyncML12Token();
        }
        else if ( strPublicID.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") > 0 )
        {
            m_nDocID = 0x1203;
        	m_XMLToken = new DevInf12Token();
        }
        else if ( strPublicID.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") > 0 )
        {
            m_nDocID = 0x0FD3;
        	m_XMLToken = new SyncML11Token();
        }
        else if ( strPublicID.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") > 0 )
        {
            m_nDocID = 0x0FD4;
        	m_XMLToken = new DevInf11Token();
        }
        else
        {
            // For an unrecognised identifier the doc ID is 0 and there is no token table to
            // encode with, so the document cannot be encoded.
            m_nDocID = 0;
            return false;
        }

        // This write happens once a known doc ID has been chosen.
        m_Buffer.setInt32( m_nDocID );
		return true;
	}
}
