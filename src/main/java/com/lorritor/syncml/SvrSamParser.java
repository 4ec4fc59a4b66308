/*
 * SrvParser variant with its own store names, a fixed Source URI, header parsing, a device-info
 * Get, and Add handling that hands item data to an ItemStorageSAM. The constructor resets all
 * inherited state, so each instance starts a fresh session at commandID 1 and appStatus 0.
 * ParseSyncHdr should run first for each message: it sets the message id that later Status
 * elements cite as MsgRef, and while appStatus is 0 it captures the session values. ParseAlert
 * then lifts appStatus to 10, and after that headers update only the message id and the size
 * limit. Every parse queues its Status elements in statusList.
 */
package com.lorritor.syncml;

import com.lorritor.xmlbuild.XmlElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SvrSamParser extends SrvParser {
	public SvrSamParser(){
		super();
		errorCode = "";
		includeCTCap = false;
		alertStatus = "508";
		DataStore = null;
		// Every Status and built command draws from this counter, so ids rise by one in call
		// order, starting from 1.
		commandID = 1;
		itemStorage = new ItemStorageSAM();
		parameter = new Parameter();
		statusList = new ArrayList<XmlElement>();
		parameter.setAppStatus(0);
	}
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
		// Unlike the parent, this header has no Cred or RespURI, and its Source is a fixed local
		// URI rather than appServerName.
		xmlSource.addElement("LocURI", "http://localhost/Sync");

		if(parameter.isSupportMaxMessageSize()){
			XmlElement xmlMeta = xmlRet.addElement("Meta");
			xmlMeta.addElement("MaxMsgSize", Integer.toString(parameter.getMaxMessageSize())).addAttr("xmlns", "syncml:metinf");
		}
		return xmlRet;
	}
	@Override
	protected boolean ParseSyncHdr(XmlElement xmlElement){
        // VerDTD, VerProto, SessionID, MsgID?
        //Target?, Source?, RespURI?, NoResp?, NoResults?, Cred?, Meta?
		XmlElement eleVerDTD = xmlElement.getChild("VerDTD");
		XmlElement eleVerProto = xmlElement.getChild("VerProto");
		XmlElement eleSessionID = xmlElement.getChild("SessionID");
		XmlElement eleMsgID = xmlElement.getChild("MsgID");
		XmlElement eleTarget = xmlElement.getChild("Target");
		XmlElement eleSource = xmlElement.getChild("Source");
		// All six elements are required; if any is missing the method returns false before any
		// state changes or any Status is queued.
		if((eleVerDTD == null) || (eleVerProto == null)
			 || (eleSessionID == null) || (eleTarget == null)
			  || (eleSource == null) || (eleMsgID == null))
				return false;

		XmlElement xmlTargetLocURI = eleTarget.getChild("LocURI");
		XmlElement xmlSourceLocURI = eleSource.getChild("LocURI");
		if((xmlTargetLocURI==null) || (xmlSourceLocURI==null))
			return false;

        // Set on every message, ahead of the session check below, because ParseAlert and ParseAdd
        // cite it as MsgRef; a non-numeric MsgID makes Integer.parseInt throw.
        parameter.setMessageID(Integer.parseInt(eleMsgID.getValue()));
        if(parameter.getAppStatus() == 0){
            parameter.setVerDTD(eleVerDTD.getValue());
            parameter.setVerProto(eleVerProto.getValue());
            parameter.setSessionID(eleSessionID.getValue());
            // The names are swapped: the sender's Source becomes phoneServerName, which
            // BuildSyncHdr writes as the reply's Target.
            parameter.setPhoneServerName(xmlSourceLocURI.getValue());
            parameter.setAppServerName(xmlTargetLocURI.getValue());
        }
		XmlElement xmlStatus = new XmlElement("Status");
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		xmlStatus.addElement("MsgRef", eleMsgID.getValue());// request msg id
		xmlStatus.addElement("CmdRef", Integer.toString(0));// request cmd id
		xmlStatus.addElement("Cmd", "SyncHdr");
		xmlStatus.addElement("TargetRef", xmlTargetLocURI.getValue());
		xmlStatus.addElement("SourceRef", xmlSourceLocURI.getValue());
		xmlStatus.addElement("Data", "212");
		// Queued before Meta is read, so the header Status comes ahead of the Status elements of
		// commands parsed after it.
		statusList.add(xmlStatus);
		XmlElement xmlMeta = xmlElement.getChild("Meta");
		if (xmlMeta != null) {
			XmlElement xmlMaxMsgSize = xmlMeta.getChild("MaxMsgSize");
			if (xmlMaxMsgSize != null) {
				// parseInt throws on non-numeric input. The limit only shrinks, so a peer value of
				// 100000 leaves 65535, while 8192 lowers it to 8192.
				parameter.setMaxMessageSize(Integer.parseInt(xmlMaxMsgSize.getValue()));
				parameter.setSupportMaxMessageSize(true);
			}
		}
		return true;
	}
	@Override
	protected XmlElement BuildSyncAlert(){
		XmlElement xmlRet = new XmlElement("Alert");
		xmlRet.addElement("CmdID",Integer.toString(commandID++));
		xmlRet.addElement("Data","201");
		XmlElement xmlItem = xmlRet.addElement("Item");
		XmlElement xmlTarget = xmlItem.addElement("Target");
		XmlElement xmlSource = xmlItem.addElement("Source");

		String PhoneDBName = "./contacts";
		String AppDBName = "./Contacts";
		if(parameter.getCurModel() == 1){
			PhoneDBName = "./schedules";
			AppDBName = "./Schedule";
		}
		xmlTarget.addElement("LocURI", PhoneDBName);
		xmlSource.addElement("LocURI", AppDBName);
		XmlElement xmlMeta = xmlItem.addElement("Meta");
		XmlElement xmlAnchor = xmlMeta.addElement("Anchor");
		xmlAnchor.addAttr("xmlns", "syncml:metinf");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
		xmlAnchor.addElement("Last", "00000000T000000Z");
		// Last is a fixed literal. The pattern has no zone letter, so "Z" is appended after the
		// space becomes 'T'. Unlike the parent, no Meta Type is added.
		xmlAnchor.addElement("Next", df.format(new Date()).replace(" ", "T") + "Z");
		return xmlRet;
	}

	/**
	 * Asks the peer for its device information at ./devinf11 and takes one command id like any
	 * other built command.
	 */
	protected XmlElement BuildSyncGet(){
		XmlElement xmlRet = new XmlElement("Get");
		xmlRet.addElement("CmdID", Integer.toString(commandID++));
		XmlElement xmlMeta = xmlRet.addElement("Meta");
		xmlMeta.addElement("Type", "application/vnd.syncml-devinf+xml").addAttr("xmlns", "syncml:metinf");
		XmlElement xmlItem = xmlRet.addElement("Item");
		XmlElement xmlTarget = xmlItem.addElement("Target");
		xmlTarget.addElement("LocURI", "./devinf11");
		return xmlRet;
	}
	@Override
	protected boolean ParseAlert(XmlElement xmlElement) {
		// Alert: CmdID, Data?, Item*
		XmlElement xmlCmdID = xmlElement.getChild("CmdID");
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
			// Here the status code is chosen inside the Item block. An Alert without an Item gets
			// its code below from the store name already held in the session.
			if(("./contacts".equalsIgnoreCase(parameter.getAppDBName()) && parameter.getCurModel() == 0) ||
					("./Schedule".equalsIgnoreCase(parameter.getAppDBName()) && parameter.getCurModel() == 1)){
				xmlStatus.addElement("Data", "200");
			}
			else{
				xmlStatus.addElement("Data", alertStatus);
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
					// Mem carries fixed values, not measured ones.
					XmlElement mem = retData.addElement("Mem");
					mem.addAttr("xmlns", "syncml:metinf");
					mem.addElement("FreeMem", "2147483647");
					mem.addElement("FreeID", "939");
				}
				XmlElement xmlMaxObjSize = xmlMeta.getChild("MaxObjSize");
				if(xmlMaxObjSize!=null){
					parameter.setMaxObjectSize(Integer.parseInt(xmlMaxObjSize.getValue()));
					parameter.setSupportMaxObjectSize(true);
				}
			}

		}
		else{
			// Runs the same test as the Item block, applied to the store name kept from an earlier
			// Alert.
			xmlStatus.addElement("Data", (("./contacts".equalsIgnoreCase(parameter.getAppDBName()) && parameter.getCurModel() == 0) ||
					("./Schedule".equalsIgnoreCase(parameter.getAppDBName()) && parameter.getCurModel() == 1)) ? "200" : alertStatus);
		}
		statusList.add(xmlStatus);
		if(parameter.getAppStatus()<10)parameter.setAppStatus(10);
		return true;
	}
	@Override
	protected boolean ParseAdd(XmlElement xmlElement){
		// Source and MoreData are read for each item; SourceParent is never reassigned here, so
		// OnDataRecved always gets null for it.
		String strSource = null;
		String strSourceParent = null;
		boolean bMoreData = false;
		XmlElement xmlCmdID = xmlElement.getChild("CmdID");
		String strDataType = null;
		// The type comes from the command-level Meta and is passed unchanged for every item; it
		// stays null when Meta or Type is absent.
		XmlElement xmlMeta = xmlElement.getChild("Meta");
		if(xmlMeta!=null) {
			XmlElement xmlType = xmlMeta.getChild("Type");
			if (xmlType != null) {
				strDataType = xmlType.getValue();
			}
		}
		ArrayList<XmlElement> xmlItemList = xmlElement.getChildList("Item");
		// A null CmdID or item list returns false before any Status is queued or commandID
		// advances.
		if((xmlCmdID==null)||(xmlItemList==null)){
			return false;
		}
		int iXMLItemCount = xmlItemList.size();
		for(int i=0; i<iXMLItemCount; i++){
			XmlElement xmlStatus = new XmlElement("Status");
			xmlStatus.addElement("CmdID", Integer.toString(commandID++));
			xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));// request msg id
			xmlStatus.addElement("CmdRef", xmlCmdID.getValue());// request cmd id
			xmlStatus.addElement("Cmd", "Add");
			// The code is set before the item is read, so every item reports the same code,
			// including items without Data and whatever OnDataRecved does.
			xmlStatus.addElement("Data", "201");
			XmlElement xmlData = xmlItemList.get(i).getChild("Data");
			XmlElement xmlItemSource = xmlItemList.get(i).getChild("Source");
			XmlElement xmlItemSourceLocURI = (xmlItemSource == null) ? null : xmlItemSource.getChild("LocURI");
			strSource = (xmlItemSourceLocURI == null) ? null : xmlItemSourceLocURI.getValue();
			bMoreData = xmlItemList.get(i).getChild("MoreData") != null;
			if(xmlData!=null){
				boolean bIsBinHex = false;
				String strCoding = xmlData.findAttrValue("coding");
				if(strCoding!=null){
					// The coding attribute must equal "binhex" exactly, case included; any other
					// or missing attribute passes false.
					if("binhex".compareTo(strCoding)==0){
						bIsBinHex = true;
					}
				}
				String strData = xmlData.getValue();
				// 1 is the add operation
				itemStorage.OnDataRecved(strDataType, 1, strData, strSource, strSourceParent, bMoreData, bIsBinHex);
			}
			// Each item adds one Status, so an Add with three items queues three, numbered by
			// consecutive commandID values.
			statusList.add(xmlStatus);
		}
		return true;
	}

}
