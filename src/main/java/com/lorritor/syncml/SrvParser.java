/*
 * Server-side parser that writes the header and opening Alert of outgoing SyncML messages and
 * answers an incoming Alert with a Status. Every value comes from the inherited parameter object.
 * Each built command or Status takes the next value of the shared commandID counter, so the order
 * of calls fixes the command numbering. ParseAlert records the peer's alert code and store names
 * in parameter, echoes its Next anchor back, queues the Status in statusList and lifts appStatus
 * to at least 10.
 */
package com.lorritor.syncml;

import com.lorritor.xmlbuild.XmlElement;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SrvParser extends Parser{
	@Override
	protected XmlElement BuildSyncHdr(){
		XmlElement xmlRet = new XmlElement();
		xmlRet.setName("SyncHdr");
		xmlRet.addElement("VerDTD",parameter.getVerDTD());
		xmlRet.addElement("VerProto",parameter.getVerProto());
		xmlRet.addElement("SessionID",parameter.getSessionID());
		xmlRet.addElement("MsgID",Integer.toString(parameter.getMessageID()));
		XmlElement xmlTarget = xmlRet.addElement("Target");
		XmlElement xmlSource = xmlRet.addElement("Source");
		xmlTarget.addElement("LocURI", parameter.getPhoneServerName());
		xmlSource.addElement("LocURI", parameter.getAppServerName());


		// MaxMsgSize is sent only after a parser has seen one from the peer, and then carries the
		// smallest value passed to the setter, never more than 65535.
		if(parameter.isSupportMaxMessageSize()){
			XmlElement xmlMeta = xmlRet.addElement("Meta");
			xmlMeta.addElement("MaxMsgSize", Integer.toString(parameter.getMaxMessageSize())).addAttr("xmlns", "syncml:metinf");
		}
        String auth = parameter.getAuth();
        // The auth text only decides whether a Cred block is written; its Data is a fixed literal
        // that does not depend on the auth value.
        if(auth != null && auth.length() > 0){
            XmlElement xmlCred = xmlRet.addElement("Cred");
            XmlElement xmlMeta = xmlCred.addElement("Meta");
            xmlMeta.addElement("Type", "syncml:auth-basic").addAttr("xmlns", "syncml:metinf");
            xmlMeta.addElement("Format", "b64").addAttr("xmlns", "syncml:metinf");
            xmlCred.addElement("Data","Og==");
        }
        // For session id "42" this yields "/Sync?sessionid=42".
        String Respuri = String.format("/Sync?sessionid=%s", parameter.getSessionID());
        xmlRet.addElement("RespURI", Respuri);


		return xmlRet;
	}
	@Override
	protected XmlElement BuildSyncAlert(){
		XmlElement xmlRet = new XmlElement("Alert");
		// Post-increment: the Alert uses the current counter and the next command gets one more.
		xmlRet.addElement("CmdID",Integer.toString(commandID++));
		xmlRet.addElement("Data","201");
		XmlElement xmlItem = xmlRet.addElement("Item");
		XmlElement xmlTarget = xmlItem.addElement("Target");
		XmlElement xmlSource = xmlItem.addElement("Source");

        // Store names come from curModel alone, not from the names that ParseAlert records.
        String PhoneDBName = "./Contact";
        String AppDBName = "contacts";
        if(parameter.getCurModel() == 1){
            PhoneDBName = "./Calendar";
            AppDBName = "events";
        }

		xmlTarget.addElement("LocURI", PhoneDBName);
		xmlSource.addElement("LocURI", AppDBName);
		XmlElement xmlMeta = xmlItem.addElement("Meta");
		XmlElement xmlAnchor = xmlMeta.addElement("Anchor");
		xmlAnchor.addAttr("xmlns", "syncml:metinf");
		// Replacing the space with 'T' gives eight date digits, 'T', six time digits and the local
		// zone offset in the +hhmm form that pattern letter Z prints.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmssZ");
		xmlAnchor.addElement("Next", df.format(new Date()).replace(" ", "T"));
		xmlMeta.addElement("Type",parameter.getContentType()).addAttr("xmlns", "syncml:metinf");
		return xmlRet;
	}
	
	@Override
    protected boolean ParseAlert(XmlElement xmlElement) {
		// Alert: CmdID, Data?, Item*
		XmlElement xmlCmdID = xmlElement.getChild("CmdID");
		// This return happens before any counter or parameter change; the later false returns come
		// after commandID, and possibly the Alert code and a store name, have already been
		// updated, and they queue no Status.
		if(xmlCmdID==null) return false;
		XmlElement xmlStatus = new XmlElement("Status");
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		xmlStatus.addElement("MsgRef",Integer.toString(parameter.getMessageID()));// request msg id
        xmlStatus.addElement("CmdRef", xmlCmdID.getValue());// request cmd id
		xmlStatus.addElement("Cmd", "Alert");
		XmlElement xmlData = xmlElement.getChild("Data");
		if(xmlData!=null){
			parameter.setParameter("Alert", xmlData.getValue());// last alert message data(alert code)
		}
		XmlElement xmlItem = xmlElement.getChild("Item");
		if(xmlItem!=null){
			XmlElement ttg = xmlItem.getChild("Target");
			if (ttg != null) {
				XmlElement ttgLocURI = ttg.getChild("LocURI");
				if (ttgLocURI == null)
					return false;
				parameter.setAppDBName(ttgLocURI.getValue());
				xmlStatus.addElement("TargetRef", ttgLocURI.getValue());
			}
			XmlElement sce = xmlItem.getChild("Source");
			if (sce != null) {
				XmlElement sceLocURI = sce.getChild("LocURI");
				if (sceLocURI == null)
					return false;
				parameter.setPhoneDBName(sceLocURI.getValue());
				xmlStatus.addElement("SourceRef", sceLocURI.getValue());
			}
			XmlElement xmlMeta = xmlItem.getChild("Meta");
			if(xmlMeta!=null){
				XmlElement xmlAnchor = xmlMeta.getChild("Anchor");
				if (xmlAnchor != null) {
					XmlElement xmlNext = xmlAnchor.getChild("Next");
					if(xmlNext == null)
						return false;
					XmlElement retXmlItem = xmlStatus.addElement("Item");
					XmlElement retData = retXmlItem.addElement("Data");
					XmlElement retAnchor = retData.addElement("Anchor");
					retAnchor.addAttr("xmlns", "syncml:metinf");
					retAnchor.addElement("Next", xmlNext.getValue());
				}
				XmlElement xmlMaxObjSize = xmlMeta.getChild("MaxObjSize");
				if(xmlMaxObjSize!=null){
					// Integer.parseInt throws on a non-numeric value, and the setter keeps the
					// value only if it is below the current limit.
					parameter.setMaxObjectSize(Integer.parseInt(xmlMaxObjSize.getValue()));
					parameter.setSupportMaxObjectSize(true);
				}
			}
			
		}
		// appDBName may still hold the name from an earlier Alert when this one has no Target.
		// Example: Target "Contacts" with curModel 0 matches ignoring case and gives 200; "events"
		// with curModel 0 gives alertStatus.
		if(("contacts".equalsIgnoreCase(parameter.getAppDBName()) && parameter.getCurModel() == 0) ||
		   ("events".equalsIgnoreCase(parameter.getAppDBName()) && parameter.getCurModel() == 1)){
			xmlStatus.addElement("Data", "200");
		}
		else{
			xmlStatus.addElement("Data", alertStatus);
		}
		statusList.add(xmlStatus);
		// Only raises the state, so a later Alert never pulls a higher appStatus back down to 10.
		if(parameter.getAppStatus()<10)parameter.setAppStatus(10);
		return true;
	}
}
