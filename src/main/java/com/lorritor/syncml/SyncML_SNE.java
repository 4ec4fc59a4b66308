/*
 * Configures a SyncML_NOK subclass from the syncml.config.xml asset and exposes the parser's
 * incoming items. setPolicy reads the usual size, support and content keys plus channel,
 * service-type, content-type, pcsuite_ and IsSNE entries. It stores them in inherited fields and
 * IsSNE, then configures the parser and the OBEX connect package.
 */
package com.lorritor.syncml;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.lorritor.wbxml.ConvertXML;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncML_SNE extends SyncML_NOK
{
	/**
	 * Stays null unless the policy has an IsSNE element; setPolicy hands whatever it holds to the
	 * parser's setIsSNE.
	 */
	protected String IsSNE=null;
	
	public SyncML_SNE() {
		super();

	}
	
	/**
	 * Returns the list the parser's item storage reports as its incoming items; this method makes
	 * no copy.
	 */
	@Override
	public ArrayList<Item> getSyncmlResult(){
		return syncmlParser.getItemStorage().getInItemArray();
	}
	
	/**
	 * Walks the element children of the root child named by policy, matching names
	 * case-insensitively. Unknown names are skipped and a repeated name keeps its last value. Flag
	 * elements act by presence and are never reset, so values from an earlier call survive unless
	 * overridden. Returns false when the policy element is missing or anything throws, such as
	 * with a null activity.
	 */
	@Override
	public boolean setPolicy(String policy) {
		// Assigned before loading, so policy is non-null even when this returns false.
		this.policy = policy;
		InputStream is = null;
		
		try{
			Resources theRes = activity.getResources();
			AssetManager am = theRes.getAssets();
			is = am.open("syncml.config.xml");
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			
			Node policyNode = ConvertXML.getXMLChildNode(root, policy);
			if(policyNode == null){
				return false;
			}
			
			policyNode = (Element)policyNode;
			ArrayList<Node> childList = ConvertXML.getXMLNode((Element)policyNode,Node.ELEMENT_NODE);
			if(childList != null){
				int i = 0;
				int nCount = childList.size();
				Node cn;
				for(i=0; i < nCount; i++){
					cn = childList.get(i);
					if(cn != null){
						String strNodeName = cn.getNodeName();
						
						if("category".compareToIgnoreCase(strNodeName) == 0){
							category = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("version".compareToIgnoreCase(strNodeName) == 0){
							version = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("not_support_more_data".compareToIgnoreCase(strNodeName) == 0){
							support_more_data = false;
						} else if("not_support_number_of_change".compareToIgnoreCase(strNodeName) == 0){
							support_number_of_change = false;
						} else if("not_support_max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
							support_max_pkg_size = false;
						} else if("not_support_max_obj_size".compareToIgnoreCase(strNodeName) == 0){
							support_max_obj_size = false;
						} else if("max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
							max_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
						} else if("max_obj_size".compareToIgnoreCase(strNodeName) == 0){
							max_obj_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
						} else if("content".compareToIgnoreCase(strNodeName) == 0){
							content = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("syncml_server_object".compareToIgnoreCase(strNodeName) == 0){
							// The text content goes through ConvertXML.binHex2byte and is stored
							// as bytes.
							String obj = ConvertXML.getXMLNodeValue((Element)cn);
							syncml_server_object = ConvertXML.binHex2byte(obj);
						} else if("sync_ml_guid".compareToIgnoreCase(strNodeName) == 0){
							sync_ml_guid = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("sync_ml_channel".compareToIgnoreCase(strNodeName) == 0){
							// Integer.parseInt throws on non-numeric text, which ends the walk and
							// returns false with earlier children already applied.
							sync_ml_channel = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
						} else if("max_obex_pkg_size".compareToIgnoreCase(strNodeName) == 0){
							max_obex_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
						} else if("obex_connect_target".compareToIgnoreCase(strNodeName) == 0){
							obex_connect_target = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("obex_select_service_type".compareToIgnoreCase(strNodeName) == 0){
						    obex_select_service_type = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("obex_content_type".compareToIgnoreCase(strNodeName) == 0){
						    obex_content_type = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("alert_status".compareToIgnoreCase(strNodeName) == 0){
							alert_status = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("include_ctcap".compareToIgnoreCase(strNodeName) == 0){
							include_ctcap = true;
						} else if("pcsuite_who".compareToIgnoreCase(strNodeName) == 0){
						    pcsuite_who = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("pcsuite_target".compareToIgnoreCase(strNodeName) == 0){
							String obj = ConvertXML.getXMLNodeValue((Element)cn);
							pcsuite_target = ConvertXML.binHex2byte(obj);
						} else if("pcsuite_capability_type".compareToIgnoreCase(strNodeName) == 0){
						    pcsuite_capability_type = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("syncml_format".compareToIgnoreCase(strNodeName) == 0){
							syncml_format = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("IsSNE".compareToIgnoreCase(strNodeName) == 0){
							IsSNE = ConvertXML.getXMLNodeValue((Element)cn);
						}
					}
				}
				
				// Values reach the parser only after the whole list is read. Fields with no parser
				// call below, such as syncml_format and the pcsuite_ values, are only stored by
				// this method.
				syncmlParser.setIncludeCTCap(include_ctcap);
				syncmlParser.setAlertStatus(alert_status);
				syncmlParser.getParameter().setSupportMoreData(support_more_data);
				syncmlParser.getParameter().setSupportNumberOfChange(support_number_of_change);
				syncmlParser.getParameter().setMaxMessageSize(max_pkg_size);
				syncmlParser.getParameter().setMaxObjectSize(max_obj_size);
				syncmlParser.getParameter().setContentType(content);
				syncmlParser.getParameter().setSupportMaxMessageSize(support_max_pkg_size);
				syncmlParser.getParameter().setSupportMaxObjectSize(support_max_obj_size);
				syncmlParser.getParameter().setIsSNE(IsSNE);		
		
				// The connect package gets max_obex_pkg_size, while max_pkg_size went to the
				// parser as its message size.
				m_ObexConPkg.setMaxPkgSizeForce(max_obex_pkg_size);
				m_ObexConPkg.setVersion((byte) 16);
				// Returning inside the try still runs the finally block, so the asset stream is
				// closed on this path too.
				return true;
				
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(Exception e){
				}
			}
		}
	}//setPolicy
	
}
