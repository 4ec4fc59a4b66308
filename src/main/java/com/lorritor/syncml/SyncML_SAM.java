/*
 * Runs the same OBEX and SyncML flow as SyncML_MOT, but with an SvrSamParser and the SAM encoder
 * for WBXML replies.
 */
package com.lorritor.syncml;

import com.lorritor.obex.OBEX_CON_PKG;
import com.lorritor.obex.OBEX_PKG;
import com.lorritor.wbxml.Convert;
import com.lorritor.xmlbuild.XmlDoc;

import java.util.ArrayList;

public class SyncML_SAM extends SyncML_MOT
{
	/**
	 * Replaces the parser and OBEX packages that super() built with fresh ones.
	 */
	public SyncML_SAM() {
		super();
		this.syncmlParser = new SvrSamParser();
		this.m_ObexConPkg=new OBEX_CON_PKG();
		this.m_ObexPkg=new OBEX_PKG();
		
		this.m_bObexFinished=false;
		this.m_bSyncMLFinished=false;
		this.m_Buffer=new ArrayList<byte[]>();
		this.m_nObexErrCode = 0;
	}
	@Override
	public byte[] ParseSyncML(byte[] wbxml) {//SAM
		byte[] bs = null;
		XmlDoc xmlDocSync,xmlDocRes;
		
		if(activity != null && policy != null){
			xmlDocSync = Convert.ConvertWBXML2XmlDoc(wbxml);
			if(xmlDocSync != null){
				xmlDocRes = syncmlParser.ParseAndBuildSyncMLDoc(xmlDocSync);
				if(xmlDocRes != null){
					// Only this encoding step differs from the parent.
					bs = Convert.SamConvertXmlDoc2WBXML(xmlDocRes);
				}
			}
		}
		
		return bs;
	}
	
}
