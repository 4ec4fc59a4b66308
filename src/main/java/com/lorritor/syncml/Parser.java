/*
 * Acts as the server side of a SyncML session: each incoming message from the phone is parsed and
 * the reply message is built in the same pass. ParseAndBuildSyncMLDoc checks the document type and
 * root, ParseAndBuildSyncMLElement handles the header and body, and ParseAndBuildSyncBody sends
 * each command to its parse method. Most of these queue a Status in statusList and take the next
 * commandID. The body builder then appends statuses plus any Results, Alert or Sync command,
 * chosen from the app status number held in parameter. Received item data goes to itemStorage, and
 * a DataStore parsed from the phone's Put is kept until a Get asks for it. State carries across
 * calls, so messages must be fed in session order.
 */
package com.lorritor.syncml;

import com.lorritor.DMITaskCallback;
import com.lorritor.config.Logger;
import com.lorritor.xmlbuild.XmlDoc;
import com.lorritor.xmlbuild.XmlElement;

import java.util.ArrayList;

/**
 * One instance holds the state of one sync session, so a new session needs a fresh Parser or reset
 * state.
 */
public class Parser{
	
	protected String mTag = "Parser";
	
	/**
	 * When true, every reply body ends with Final whether or not the phone's message carried one.
	 */
	protected boolean bFinalEleEveryMsg = true;
	
	/**
	 * Set by SetInterface, which also hands the same callback to itemStorage.
	 */
	protected DMITaskCallback 				mCallback = null;

	/**
	 * Holds the Data code of the last phone Status that did not start with '2'. It starts empty
	 * and this class never clears it between messages.
	 */
	protected String						errorCode = "";
	
	/**
	 * When false, CTCap entries in the phone's DevInf are left out of the DataStore built by
	 * ParseAndBuildDataStore.
	 */
	protected boolean						includeCTCap = false;
	
	/**
	 * Data code written into the Status that answers every Alert. The default is "508";
	 * setAlertStatus changes it.
	 */
	protected String						alertStatus = "508";
	
	/**
	 * Server DataStore element built from the phone's Put DevInf. BuildDevInf needs it, and it is
	 * cleared after a Results is sent. A Get answered without it makes the whole body fail.
	 */
	protected XmlElement						DataStore = null;
	
	/**
	 * Numbers the commands in the reply. It restarts at 1 for each message, and every Status,
	 * Alert, Sync or Results built takes the current value, then increments it. The header Status
	 * normally gets 1 and the first body command's Status gets 2.
	 */
	protected int							commandID = 1;
	
	protected ItemStorage					itemStorage = new ItemStorage();
	
	/**
	 * Session state shared by every parse and build step: versions, server and database names,
	 * size limits, feature flags, named string parameters, and the app status number that decides
	 * which commands get built.
	 */
	protected Parameter						parameter = new Parameter();
	
	/**
	 * Status elements collected while one message is parsed. ParseAndBuildSyncBody emits them all
	 * at the front of the reply body and then empties the list.
	 */
	protected ArrayList<XmlElement>			statusList = new ArrayList<XmlElement>();
	
	/**
	 * CmdID of the most recent Get, echoed as CmdRef in the Results built by BuildResult.
	 */
	protected String						getCmdID;
	
	public Parser(){
		// App status 0 is what ParseSyncHdr treats as the first message, when it records the
		// session identity.
		parameter.setAppStatus(0);
	}
	
    
    /**
     * The callback is forwarded to itemStorage, so a later setItemStorage call replaces the
     * storage without passing it this callback.
     */
    public void SetInterface(DMITaskCallback cb) {
    	Logger.pld(mTag, "Parser SetInterface: " + cb);
		mCallback = cb;
        itemStorage.SetInterface(cb);
    }
	
	public Parameter getParameter() {
		return parameter;
	}

	public void setIncludeCTCap(boolean includeCTCap) {
		this.includeCTCap = includeCTCap;
	}

	public String getAlertStatus() {
		return alertStatus;
	}

	public void setAlertStatus(String alertStatus) {
		this.alertStatus = alertStatus;
	}

	public void setFinalEleEveryMsg(boolean finalEleWithEveryMsg){
		this.bFinalEleEveryMsg = finalEleWithEveryMsg;
	}
	
	public ItemStorage getItemStorage() {
		return itemStorage;
	}

	public void setItemStorage(ItemStorage itemStorage) {
		this.itemStorage = itemStorage;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Status 40 is set only in ParseAndBuildSyncBody, once the server's Sync has gone out (35) and
	 * the phone then sends a message with no Sync, Alert, Get or Put.
	 */
	public boolean SyncFinished(){
		return parameter.getAppStatus() == 40;
	}
	
	/**
	 * Returns null when the input is null, the doc type names neither a 1.2 nor a 1.1 DTD, the
	 * root is not SyncML, or building the element fails. Otherwise the reply reuses the input's
	 * doc type string and format.
	 */
	public XmlDoc ParseAndBuildSyncMLDoc(XmlDoc xmldoc)
	{
		XmlDoc 								retDoc = null;
		String 								strDocType;
		String 								strFormat;
		XmlElement 								xmlRoot;
		XmlElement 								retRoot;
		
		Logger.pld(mTag, "ParseAndBuildSyncMLDoc in");
		
		// Per-message state is cleared before parsing, and commandID goes back to 1, so reply
		// command numbering restarts with every message.
		parameter.resetParameter();
		statusList.clear();
		this.commandID = 1;
		
		if( xmldoc != null )
		{
			strDocType = xmldoc.getDocTypeString();
			strFormat = xmldoc.getFormat();
			// indexOf is a substring test, so the identifier may sit inside a longer DOCTYPE
			// string. The 1.2 identifiers are tested before the 1.1 ones.
			if ( (strDocType.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") >= 0) || 
				 (strDocType.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") >= 0) ) {
				parameter.setSyncMLVersion( 2 );
			} else if ( (strDocType.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") >= 0) || 
						(strDocType.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") >= 0) ) {
				parameter.setSyncMLVersion( 1 );
			} else {
				return retDoc;
			}
			xmlRoot = xmldoc.getRootElement();
			if( xmlRoot != null ) {
				// The root name is compared ignoring case, unlike every child tag check further
				// down, which is case-sensitive.
				if( 0 == "SyncML".compareToIgnoreCase(xmlRoot.getName()) )
				{
					retRoot = ParseAndBuildSyncMLElement(xmlRoot);
					if( retRoot != null )
					{
						retDoc = new XmlDoc();
						retDoc.setDocTypeString(strDocType);
						retDoc.setFormat(strFormat);
						retDoc.setRootElement(retRoot);
					}
				}
			}
		}
		return retDoc;
	}
	
	/**
	 * The version taken from the root's xmlns attribute replaces the one set from the doc type.
	 * Only the exact strings syncml:SYNCML1.2 and syncml:SYNCML1.1 are accepted; any other value
	 * leaves version 0 and the method returns null. Any child other than SyncHdr or SyncBody
	 * aborts the whole message with null.
	 */
	protected XmlElement ParseAndBuildSyncMLElement(XmlElement xmlElement)
	{
		XmlElement 								xmlRet = null;
		XmlElement 								retHdr = null;
		XmlElement 								retBody = null;
		ArrayList<XmlElement> 						childElenentList = null;
		XmlElement 								childElement;
		String 								strTag;
		String 								strCodePage;

		Logger.pld(mTag, "ParseAndBuildSyncMLElement in");

		// Clearing the version first means a missing or unrecognised xmlns falls through to the
		// null return below.
		parameter.setSyncMLVersion( 0 );
		strCodePage = xmlElement.findAttrValue("xmlns");
		if( strCodePage != null && strCodePage.length() > 0) {
			if( 0 == "syncml:SYNCML1.2".compareTo(strCodePage) ) {
				parameter.setSyncMLVersion( 2 );
			} else if( 0 == "syncml:SYNCML1.1".compareTo(strCodePage) ) {
				parameter.setSyncMLVersion( 1 );
			}
		}
		if( parameter.getSyncMLVersion() != 0 ) {
			childElenentList = xmlElement.getChildXmlElementList();
			if( childElenentList != null) {
				int nCount = childElenentList.size();
				for(int i=0; i<nCount; i++) {
					childElement = childElenentList.get(i);
					if( childElement != null){
						strTag = childElement.getName();
						// SyncHdr is expected before SyncBody. The body's statuses use the message
						// ID stored by ParseSyncHdr, and the header Status must already be queued
						// to be emitted first in the body.
						if(0 == "SyncHdr".compareTo(strTag)){
							if( !ParseSyncHdr(childElement) )
								return xmlRet;
							retHdr = BuildSyncHdr();
							if( retHdr == null)
								return xmlRet;
							// Raising the status only from below 5 means a later session state is
							// never pushed back by a new header.
							if( parameter.getAppStatus() < 5 ) {
								parameter.setAppStatus( 5 );
							}
						} else if(0 == "SyncBody".compareTo(strTag)) {
							retBody = ParseAndBuildSyncBody(childElement);
							if( retBody == null )
								return xmlRet;
						} else {
							return xmlRet;
						}
					}
				}
				// The reply is assembled only after every child parsed successfully, always header
				// first, then body, and the phone's xmlns value is echoed.
				xmlRet = new XmlElement();
				xmlRet.setName("SyncML");
				xmlRet.addAttr("xmlns", strCodePage);
				xmlRet.addElement(retHdr);
				xmlRet.addElement(retBody);
				
			}
		}
		return xmlRet;
	}
	
	/**
	 * Roles are swapped relative to the incoming header: Target carries the phone's name, recorded
	 * from its Source, and Source carries the app server name, recorded from its Target.
	 * MaxMsgSize is echoed only when the support flag is set, which ParseSyncHdr does on seeing
	 * MaxMsgSize in the header.
	 */
	protected XmlElement BuildSyncHdr()
	{
		XmlElement 								xmlRet = new XmlElement();
		xmlRet.setName("SyncHdr");
		xmlRet.addElement("VerDTD", parameter.getVerDTD());
		xmlRet.addElement("VerProto", parameter.getVerProto());
		xmlRet.addElement("SessionID", parameter.getSessionID());
		xmlRet.addElement("MsgID", Integer.toString(parameter.getMessageID()));
		XmlElement xmlTarget = xmlRet.addElement("Target");
		XmlElement xmlSource = xmlRet.addElement("Source");
		xmlTarget.addElement("LocURI", parameter.getPhoneServerName());
		xmlSource.addElement("LocURI", parameter.getAppServerName());
		
		if( parameter.isSupportMaxMessageSize() )
		{
			XmlElement xmlMeta = xmlRet.addElement("Meta");
			XmlElement xmlMaxMsgSize = xmlMeta.addElement("MaxMsgSize", Integer.toString(parameter.getMaxMessageSize()));
			xmlMaxMsgSize.addAttr("xmlns", "syncml:metinf");
		}
		return xmlRet;
	}
	
	/**
	 * Fails unless VerDTD, VerProto, SessionID, MsgID, Target and Source are all present and both
	 * Target and Source have a LocURI. The message ID is updated on every message, but the
	 * version, session and names are recorded only while app status is still 0. It queues the
	 * header Status with CmdRef 0 and Data 200.
	 */
	protected boolean ParseSyncHdr(XmlElement xmlElement)
	{
		boolean									result = false;
		XmlElement								eleVerDTD;
		XmlElement								eleVerProto;
		XmlElement								eleSessionID;
		XmlElement								eleMsgID;
		XmlElement								eleTarget;
		XmlElement								eleSource;
		XmlElement								xmlTargetLocURI;
		XmlElement								xmlSourceLocURI;
		XmlElement 								xmlStatus;
		XmlElement 								xmlMeta;
		XmlElement 								xmlMaxMsgSize;
		
		eleVerDTD = xmlElement.getChild("VerDTD");
		eleVerProto = xmlElement.getChild("VerProto");
		eleSessionID = xmlElement.getChild("SessionID");
		eleMsgID = xmlElement.getChild("MsgID");
		eleTarget = xmlElement.getChild("Target");
		eleSource = xmlElement.getChild("Source");
		if( (eleVerDTD != null) && (eleVerProto != null) && (eleSessionID != null) && (eleTarget != null) && (eleSource != null) && ( eleMsgID != null) )
		{
			xmlTargetLocURI = eleTarget.getChild("LocURI");
			xmlSourceLocURI = eleSource.getChild("LocURI");
			if( (xmlTargetLocURI != null) && (xmlSourceLocURI != null) )
			{
				// Integer.parseInt throws NumberFormatException on a non-numeric MsgID, and
				// nothing here catches it.
				parameter.setMessageID(Integer.parseInt(eleMsgID.getValue()));
				if( parameter.getAppStatus() == 0 )
				{
					/* first message from phone */
					parameter.setVerDTD(eleVerDTD.getValue());
					parameter.setVerProto(eleVerProto.getValue());
					parameter.setSessionID(eleSessionID.getValue());
					// The phone's Source becomes the phone name and its Target becomes the app
					// server name. BuildSyncHdr later reverses these.
					parameter.setPhoneServerName(xmlSourceLocURI.getValue());
					parameter.setAppServerName(xmlTargetLocURI.getValue());
				}			
				xmlStatus = new XmlElement("Status");
				// Post-increment: this Status takes the current number, normally 1 because the
				// header is parsed first, and the next command gets 2.
				xmlStatus.addElement("CmdID", Integer.toString(commandID++));
				xmlStatus.addElement("MsgRef", eleMsgID.getValue());
				xmlStatus.addElement("CmdRef", Integer.toString(0));
				xmlStatus.addElement("Cmd", "SyncHdr");
				xmlStatus.addElement("TargetRef", xmlTargetLocURI.getValue());
				xmlStatus.addElement("SourceRef", xmlSourceLocURI.getValue());
				xmlStatus.addElement("Data", "200");
				statusList.add(xmlStatus);
	
				/* Check for "Meta" element */
				xmlMeta = xmlElement.getChild("Meta");
				if( xmlMeta != null)
				{
					xmlMaxMsgSize = xmlMeta.getChild("MaxMsgSize");
					if( xmlMaxMsgSize != null )
					{
						// A non-numeric MaxMsgSize throws NumberFormatException out of this
						// method.
						parameter.setMaxMessageSize(Integer.parseInt(xmlMaxMsgSize.getValue()));
						parameter.setSupportMaxMessageSize(true);
					}
				}
				result = true;		
			}
		}
		return result;
	}

	/**
	 * Sends each command to its parser and returns null as soon as one fails, which fails the
	 * whole message. bMoreCmd records whether the phone sent a Sync, Alert, Get or Put, and a Get
	 * also asks for a Results. The listed tags such as Atomic or Copy are skipped silently, and
	 * any other tag only logs a warning. Reply order is statuses, Results, sync Alert, 222 Alert,
	 * Sync, Final.
	 */
	protected XmlElement ParseAndBuildSyncBody(XmlElement xmlElement)
	{
		XmlElement 								xmlRet = null;
		ArrayList<XmlElement> 						childList = null;
		int 									i, 									nCount;
		XmlElement 								xmlCommand;
		String 								strTag;
		boolean									bMoreCmd = false;
		XmlElement 								xmlResult;
		boolean									bNeedReturnDevInf = false;

		
		Logger.pld(mTag, "ParseAndBuildSyncBody in");
		
		childList = xmlElement.getChildXmlElementList();
		if( childList != null ) {
			nCount = childList.size();
			for(i=0; i<nCount; i++) {
				xmlCommand = childList.get(i);
				if( xmlCommand != null) {
					strTag = xmlCommand.getName();
					if( 0 == "Status".compareTo(strTag) )
					{
						// A phone Status whose code does not start with '2' makes ParseStatus
						// return false, so the reply is null and errorCode holds the code.
						if( !ParseStatus(xmlCommand) )
							return null;
					} 
					else if( 0 == "Sync".compareTo(strTag) )
					{
						if( !ParseSync(xmlCommand) )
							return null;
						bMoreCmd = true;
					} 
					else if( 0 == "Alert".compareTo(strTag) )
					{
						if( !ParseAlert(xmlCommand) )
							return null;
						bMoreCmd = true;
					} 
					else if( 0 == "Get".compareTo(strTag) )
					{
						if( !ParseGet(xmlCommand) )
							return null;
						bNeedReturnDevInf = true;
						bMoreCmd = true;
						
					} 
					else if( 0 == "Put".compareTo(strTag) )
					{
						if( !ParsePut(xmlCommand) )
							return null;
						bMoreCmd = true;
						
					} 
					else if( 0 == "Final".compareTo(strTag) )
					{
						if( !ParseFinal(xmlCommand) )
							return null;
					} 
					else if( (0 != "Atomic".compareTo(strTag)) && (0 != "Copy".compareTo(strTag))
							&& (0 != "Exec".compareTo(strTag)) && (0 != "Map".compareTo(strTag))
							&& (0 != "Results".compareTo(strTag)) && (0 != "Search".compareTo(strTag))
							&& (0 != "Sequence".compareTo(strTag)) && (0 != "Add".compareTo(strTag))
							&& (0 != "Move".compareTo(strTag)) && (0 != "Replace".compareTo(strTag))
							&& (0 != "Delete".compareTo(strTag)) )
					{
						// Unlisted tags are only logged; parsing goes on with the next command.
						Logger.plw("SYNCML", "ParseAndBuildSyncBody");
					}
				}
			}
			xmlRet = new XmlElement();
			xmlRet.setName("SyncBody");
			// All queued statuses come first, including the header Status queued by ParseSyncHdr.
			xmlRet.addElement(statusList);
			
			// DataStore is dropped once its Results is built, so a later Get with no new Put makes
			// BuildDevInf return null and the body fail.
			if( bNeedReturnDevInf ) {
				xmlResult = BuildResult();
				if( xmlResult == null )
					return null;
				xmlRet.addElement(xmlResult);
				DataStore = null;
			}
			// Emptied here so this message's statuses are not sent again with the next reply.
			statusList.clear();
			
			// session states: 10 alert received, 20 sync alert sent, 25 sync received,
			// 27 all items received, 30/35 sync sent, 40 finished
			if( parameter.getAppStatus() == 10 )
			{
				XmlElement xmlAlert = BuildSyncAlert();
				parameter.setAppStatus(20);
				xmlRet.addElement(xmlAlert);
			}
			
			// ParseFinal stores "true" under "Final" when this body carried a Final command.
			String strFinal = parameter.getParameter("Final");
			// While items are still arriving (25) and the phone sent no Final, an Alert with Data
			// 222 is added. It carries the last received item ID when itemStorage has one.
			if( (parameter.getAppStatus() == 25) && ((strFinal == null) || (strFinal.length() < 1)) )
			{
				XmlElement xmlAlert = BuildBodyAlert();
				xmlRet.addElement(xmlAlert);
			}
			// ParseFinal moves 25 to 27 once all items are in. BuildSync then sets the status to
			// 35.
			if( parameter.getAppStatus() == 27 )
			{
				parameter.setAppStatus(30);
				
				XmlElement xmlSync = BuildSync();
				xmlRet.addElement(xmlSync);
			}
			if( parameter.getAppStatus() == 35 ) {
				// At 35, a message holding only Status or Final commands ends the session. Any
				// Sync, Alert, Get or Put keeps it open.
				if( bMoreCmd == false ) {
					parameter.setAppStatus(40);
				}
			}

			// The Final element is added if the flag forces it on every message, or if the phone
			// sent Final, compared ignoring case.
			if( (true == bFinalEleEveryMsg) || ((strFinal != null) && strFinal.equalsIgnoreCase("true")) )
				xmlRet.addElement("Final");

		}
		return xmlRet;
	}

	/**
	 * Builds a Sync command with no items, addressed from the app database to the phone database.
	 * Both names come from ParseAlert. NumberOfChanges is written as "0" when that feature is on,
	 * and MaxObjSize is echoed when the phone sent one. The status then moves to 35.
	 */
	protected XmlElement BuildSync()
	{
		XmlElement 								xmlRet = null;
		XmlElement 								xmlMeta;
		XmlElement 								xmlTarget;
		XmlElement 								xmlSource;

		xmlRet = new XmlElement("Sync");
		xmlRet.addElement("CmdID", Integer.toString(commandID++));
		
		if( parameter.isSupportNumberOfChange() )
		{
			xmlRet.addElement("NumberOfChanges", "0");
		}
		
		if( parameter.isSupportMaxObjectSize() )
		{
			xmlMeta = xmlRet.addElement("Meta");
			xmlMeta.addElement("MaxObjSize", Integer.toString(parameter.getMaxObjectSize())).addAttr("xmlns", "syncml:metinf");
		}
		xmlTarget = xmlRet.addElement("Target");
		xmlSource = xmlRet.addElement("Source");
		xmlTarget.addElement("LocURI", parameter.getPhoneDBName());
		xmlSource.addElement("LocURI", parameter.getAppDBName());
		parameter.setAppStatus(35);
		
		return xmlRet;
	}
	
	/**
	 * Alert with Data 222. The Source LocURI names the last received item ID; with no ID, the
	 * Alert has no Item at all.
	 */
	protected XmlElement BuildBodyAlert()
	{
		XmlElement 							xmlRet = null;
		XmlElement 							retXmlItem;
		XmlElement 							retXmlTarget;
		String							strLastItemID;
		
		xmlRet = new XmlElement("Alert");
		xmlRet.addElement("CmdID", Integer.toString(commandID++));
		xmlRet.addElement("Data", "222");
		strLastItemID = itemStorage.GetLastInItemID();
		if( strLastItemID != null && strLastItemID.length() > 0 )
		{
			retXmlItem = xmlRet.addElement("Item");
			retXmlTarget = retXmlItem.addElement("Source");
			retXmlTarget.addElement("LocURI", strLastItemID);
		}
		return xmlRet;
	}
	
	/**
	 * Server Alert with Data 201, from the app database to the phone database, with Anchor values
	 * fixed at "0". When IsSNE is "true", ignoring case, only Next is sent. Otherwise Next, Last
	 * and the content Type from parameter are sent.
	 */
	protected XmlElement BuildSyncAlert()
	{
		XmlElement 								xmlRet = null;
		XmlElement 								xmlAnchor = null;
		XmlElement 								xmlItem;
		XmlElement 								xmlTarget;
		XmlElement 								xmlSource;
		XmlElement 								xmlMeta;
		String 								IsSNE;

		xmlRet = new XmlElement("Alert");
		xmlRet.addElement("CmdID", Integer.toString(commandID++));
		xmlRet.addElement("Data", "201");
		xmlItem = xmlRet.addElement("Item");
		xmlTarget = xmlItem.addElement("Target");
		xmlSource = xmlItem.addElement("Source");
		xmlTarget.addElement("LocURI", parameter.getPhoneDBName());
		xmlSource.addElement("LocURI", parameter.getAppDBName());
		xmlMeta = xmlItem.addElement("Meta");
		xmlAnchor = xmlMeta.addElement("Anchor");
		xmlAnchor.addAttr("xmlns", "syncml:metinf");
		IsSNE = parameter.getIsSNE();
		if( IsSNE != null && IsSNE.compareToIgnoreCase("true") == 0)
		{
			xmlAnchor.addElement("Next", "0");
		}
		else
		{
			xmlAnchor.addElement("Next", "0");
			xmlAnchor.addElement("Last", "0");
			xmlMeta.addElement("Type", parameter.getContentType()).addAttr("xmlns", "syncml:metinf");
		}
		return xmlRet;
	}
	
	/**
	 * Needs a CmdID. Target and Source are optional, but when present each must hold a LocURI or
	 * the method returns false. The Sync's Status is queued before its Add, Replace and Delete
	 * children are parsed, and any other child is ignored. One failing child fails the Sync, which
	 * makes the body return null.
	 */
	protected boolean ParseSync(XmlElement xmlElement)
	{
		boolean									result = false;
		ArrayList<XmlElement> 						childList;
		XmlElement 								xmlStatus;
		XmlElement								xmlCmdID;
		XmlElement								xmlTarget;
		XmlElement								xmlSource;
		XmlElement								xmlTLocURI;
		XmlElement								xmlSLocURI;
		XmlElement								xmlNumberOfChanges;
		XmlElement 								xmlMeta;
		XmlElement 								xmlMaxObjSize;
		XmlElement 								xmlTmp;
		
		Logger.pld(mTag, "ParseSync in");

		xmlCmdID = xmlElement.getChild("CmdID");
		if( xmlCmdID == null)
			return result;
		else {
			xmlStatus = new XmlElement("Status");
			xmlStatus.addElement("CmdID", Integer.toString(commandID++));
			// MsgRef is the message ID stored by ParseSyncHdr, so the header must be parsed first
			// in the same message.
			xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
			xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
			xmlStatus.addElement("Cmd", "Sync");
			xmlStatus.addElement("Data", "200");
			xmlTarget = xmlElement.getChild("Target");
			if( xmlTarget != null ) {
				xmlTLocURI = xmlTarget.getChild("LocURI");
				if( xmlTLocURI == null ) {
					return result;
				} else {
					xmlStatus.addElement("TargetRef", xmlTLocURI.getValue());
				}
			}
			xmlSource = xmlElement.getChild("Source");
			if( xmlSource != null ) {
				xmlSLocURI = xmlSource.getChild("LocURI");
				if( xmlSLocURI == null ) {
					return result;
				} else {
					xmlStatus.addElement("SourceRef", xmlSLocURI.getValue());
				}
			}
			statusList.add(xmlStatus);
			
			xmlNumberOfChanges = xmlElement.getChild("NumberOfChanges");
			// The phone's NumberOfChanges count is used only when the feature flag is already on.
			// ParseDevInf turns it on when the phone's DevInf contains SupportNumberOfChanges.
			if( parameter.isSupportNumberOfChange() )
			{
				if( xmlNumberOfChanges != null )
				{
					// A non-numeric NumberOfChanges throws NumberFormatException.
					itemStorage.setInNumberOfItems(Integer.parseInt(xmlNumberOfChanges.getValue()));
					parameter.setSupportNumberOfChange(true);
				}
			}
			
			xmlMeta = xmlElement.getChild("Meta");
			if( xmlMeta != null)
			{
				xmlMaxObjSize = xmlMeta.getChild("MaxObjSize");
				if( xmlMaxObjSize != null )
				{
					// A non-numeric MaxObjSize throws NumberFormatException; once stored,
					// BuildSync echoes it.
					parameter.setMaxObjectSize(Integer.parseInt(xmlMaxObjSize.getValue()));
					parameter.setSupportMaxObjectSize(true);
				}
			}
			childList = xmlElement.getChildXmlElementList();
			if( childList != null ) {
				for( int i=0; i<childList.size(); i++) {
					xmlTmp = childList.get(i);
					if( xmlTmp != null) {
						if( 0 == "Add".compareTo(xmlTmp.getName()) ) {
							if( !ParseAdd(xmlTmp) )
							{
								Logger.plw("ParseSync", "ParseAdd");
								return false;
							}
						} else if( 0 == "Replace".compareTo(xmlTmp.getName()) ) {
							if( !ParseReplace(xmlTmp) )
							{
								Logger.plw("ParseSync", "ParseReplace");
								return false;
							}
						} else if( 0 == "Delete".compareTo(xmlTmp.getName()) ) {
							if( !ParseDelete(xmlTmp) )
							{
								Logger.plw("ParseSync", "ParseDelete");
								return false;
							}
						}
					}
				}
			}
			// The status moves to 25 only from below, so a Sync that arrives after 27 or 35 does
			// not roll the session back.
			if( parameter.getAppStatus() < 25 )
				parameter.setAppStatus(25);
			result = true;
		}
		return result;
	}

	/**
	 * Needs a CmdID and an Item; only the first Item child is read. The Status Data is 213 when
	 * MoreData is present and 201 otherwise. With Data present, the item goes to itemStorage with
	 * the operation code 1. An Add without Data still gets its Status but stores nothing.
	 */
	protected boolean ParseAdd(XmlElement xmlElement)
	{
		boolean									result = false;
		XmlElement								xmlCmdID;
		XmlElement								xmlItem;
		XmlElement 								xmlStatus;
		XmlElement 								xmlSource;
		XmlElement 								xmlSourceParent;
		XmlElement 								xmlLocURI;
		XmlElement 								xmlType;
		XmlElement 								xmlSLocURI;
		XmlElement 								xmlMeta;
		XmlElement 								xmlMoreData;
		XmlElement 								xmlData;
		String							strDataType = null;
		String							strSource = null;
		String							strSourceParent = null;
		boolean									bIsBinHex = false;
		boolean									bMoreData = false;
		String							strCoding;
		String							strData;
		
		xmlCmdID = xmlElement.getChild("CmdID");
		xmlItem = xmlElement.getChild("Item");
		
		if( (xmlCmdID != null)  && (xmlItem != null) ) {
			xmlStatus = new XmlElement("Status");
			xmlStatus.addElement("CmdID", Integer.toString(commandID++));
			xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
			xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
			xmlStatus.addElement("Cmd", "Add");
			xmlMeta = xmlItem.getChild("Meta");
			if( xmlMeta != null ) {
				xmlType = xmlMeta.getChild("Type");
				if( xmlType != null ) {
					strDataType = xmlType.getValue();
				}
			}
			xmlSource = xmlItem.getChild("Source");
			if( xmlSource != null ) {
				xmlSLocURI = xmlSource.getChild("LocURI");
				// A Source without a LocURI fails the Add before its Status is queued.
				if( xmlSLocURI == null ) {
					return result;
				} else {
					strSource = xmlSLocURI.getValue();
					xmlStatus.addElement("SourceRef", strSource);
				}
			}
			xmlSourceParent = xmlItem.getChild("SourceParent");
			if( xmlSourceParent != null ) {
				xmlLocURI = xmlSourceParent.getChild("LocURI");
				if( xmlLocURI == null ) {
					return result;
				} else {
					strSourceParent = xmlLocURI.getValue();
				}
			}
			xmlMoreData = xmlItem.getChild("MoreData");
			if( xmlMoreData == null ) {
				xmlStatus.addElement("Data", "201");
			} else {
				xmlStatus.addElement("Data", "213");
				bMoreData = true;
			}
			xmlData = xmlItem.getChild("Data");
			if( xmlData != null ) {
				strCoding = xmlData.findAttrValue("coding");
				// Only the exact lower-case coding value "binhex" sets the flag; any other coding
				// is passed on as not binhex.
				if( (strCoding != null) && ( 0 == "binhex".compareTo(strCoding)) )
					bIsBinHex = true;
				strData = xmlData.getValue();
				itemStorage.OnDataRecved(strDataType,
									1
									, strData, strSource, strSourceParent, bMoreData, bIsBinHex);
			}
			statusList.add(xmlStatus);
			result = true;
		}
		return result;
	}
	
	/**
	 * Needs a CmdID and an Item. The Status Data is always 201, and itemStorage is told of the
	 * delete with the operation code 2, null data and both flags false. This happens even when no
	 * Source, parent or type was given.
	 */
	protected boolean ParseDelete(XmlElement xmlElement)
	{
		boolean result = false;
		XmlElement xmlCmdID;
		XmlElement xmlItem;
		String strDataType = null;
		String strSource = null;
		String strSourceParent = null;
		XmlElement xmlStatus;
		XmlElement xmlSource;
		XmlElement xmlSourceParent;
		XmlElement xmlLocURI;
		XmlElement xmlMeta;
		XmlElement xmlType;
		XmlElement xmlSLocURI;
		
		xmlCmdID = xmlElement.getChild("CmdID");
		xmlItem = xmlElement.getChild("Item");
		
		if( (xmlCmdID != null) && (xmlItem != null) ) {
			xmlStatus = new XmlElement("Status");
			xmlStatus.addElement("CmdID", Integer.toString(commandID++));
			xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
			xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
			xmlStatus.addElement("Cmd", "Delete");
			xmlStatus.addElement("Data", "201");
			xmlSource = xmlItem.getChild("Source");
			if( xmlSource != null ) {
				xmlSLocURI = xmlSource.getChild("LocURI");
				if( xmlSLocURI == null ) {
					return result;
				} else {
					strSource = xmlSLocURI.getValue();
					xmlStatus.addElement("SourceRef", strSource);
				}
			}
			xmlSourceParent = xmlItem.getChild("SourceParent");
			if( xmlSourceParent != null ) {
				xmlLocURI = xmlSourceParent.getChild("LocURI");
				if( xmlLocURI == null ) {
					return result;
				} else {
					strSourceParent = xmlLocURI.getValue();
				}
			}
			xmlMeta = xmlItem.getChild("Meta");
			if( xmlMeta != null ) {
				xmlType = xmlMeta.getChild("Type");
				if( xmlType != null ) {
					strDataType = xmlType.getValue();
				}
			}
			
			itemStorage.OnDataRecved(strDataType, 
									2, 
									null, strSource, strSourceParent, false,false);
			statusList.add(xmlStatus);
			result = true;
		}
		return result;
	}
	
	/**
	 * Works like ParseAdd but passes the operation code 3. MoreData still decides between 213 and
	 * 201, and a Replace without Data still gets its Status but stores nothing.
	 */
	protected boolean ParseReplace(XmlElement xmlElement)
	{
		boolean								result = false;
		XmlElement 								xmlCmdID;
		XmlElement 								xmlItem;
		XmlElement 								xmlStatus;
		XmlElement 								xmlSource;
		XmlElement 								xmlSourceParent;
		
		XmlElement 								xmlMeta;
		XmlElement 								xmlData;
		XmlElement 								xmlType;
		XmlElement 								xmlSLocURI;
		XmlElement 								xmlLocURI;
		XmlElement 								xmlMoreData;
		String 								strCoding;
		String 								strData;
		String 								strDataType = null;
		String 								strSource = null;
		String								strSourceParent = null;
		boolean									bIsBinHex = false;
		boolean									bMoreData = false;
		
		xmlCmdID = xmlElement.getChild("CmdID");
		xmlItem = xmlElement.getChild("Item");
		
		if( (xmlCmdID != null) && (xmlItem != null) ) {
			xmlStatus = new XmlElement("Status");
			xmlStatus.addElement("CmdID", Integer.toString(commandID++));
			xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
			xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
			xmlStatus.addElement("Cmd", "Replace");
			xmlSource = xmlItem.getChild("Source");
			if( xmlSource != null ) {
				xmlSLocURI = xmlSource.getChild("LocURI");
				if( xmlSLocURI == null ) {
					return result;
				} else {
					strSource = xmlSLocURI.getValue();
					xmlStatus.addElement("SourceRef", strSource);
				}
			}
			xmlSourceParent = xmlItem.getChild("SourceParent");
			if( xmlSourceParent != null ) {
				xmlLocURI = xmlSourceParent.getChild("LocURI");
				if( xmlLocURI == null ) {
					return result;
				} else {
					strSourceParent = xmlLocURI.getValue();
				}
			}
			
			xmlMoreData = xmlItem.getChild("MoreData");
			if( xmlMoreData == null ) {
				xmlStatus.addElement("Data", "201");
			} else {
				xmlStatus.addElement("Data", "213");
				bMoreData = true;
			}
			xmlMeta = xmlItem.getChild("Meta");
			if( xmlMeta != null ) {
				xmlType = xmlMeta.getChild("Type");
				if( xmlType != null ) {
					strDataType = xmlType.getValue();
				}
			}
			xmlData = xmlItem.getChild("Data");
			if( xmlData != null ) {
				strCoding = xmlData.findAttrValue("coding");
				if( (strCoding != null) && (0 == "binhex".compareTo(strCoding)) )
					bIsBinHex = true;
				strData = xmlData.getValue();
				itemStorage.OnDataRecved(strDataType, 
										3, 
										strData, strSource, strSourceParent, bMoreData, bIsBinHex);
			}
			statusList.add(xmlStatus);
			result = true;
		}
		return result;
	}

	/**
	 * Needs CmdID, MsgRef, CmdRef, Cmd and a non-empty Data. Only the first character of the code
	 * is tested: "200" or "213" pass, while "404" is stored in errorCode and returns false, which
	 * fails the whole message.
	 */
	protected boolean ParseStatus(XmlElement xmlElement)
	{
		boolean									result = false;
		XmlElement 								eleCmdID;
		XmlElement 								eleMsgRef;
		XmlElement 								eleCmdRef;
		XmlElement 								eleCmd;
		XmlElement 								eleData;

		eleCmdID = xmlElement.getChild("CmdID");
		eleMsgRef = xmlElement.getChild("MsgRef");
		eleCmdRef = xmlElement.getChild("CmdRef");
		eleCmd = xmlElement.getChild("Cmd");
		eleData = xmlElement.getChild("Data");
		if( (eleCmdID != null) && (eleMsgRef != null) && (eleCmdRef != null) && (eleCmd != null) && (eleData != null) && (eleData.getValue().length() >= 1))
		{
			if( eleData.getValue().charAt(0) != '2') { 
				errorCode = eleData.getValue();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Always succeeds and records "true" under "Final". At 25, without the NumberOfChanges
	 * feature, the session moves straight to 27. With it, the move waits until itemStorage reports
	 * that every announced item has arrived, so otherwise the state stays at 25.
	 */
	protected boolean ParseFinal(XmlElement xmlElement)
	{
		parameter.setParameter("Final", "true");
		if( parameter.getAppStatus() == 25 ) {
			if( parameter.isSupportNumberOfChange() ) {
				if( itemStorage.InItemFinished() )
					parameter.setAppStatus(27);
			} else {
				parameter.setAppStatus(27);
			}
		}
		return true;
	}
	
	/**
	 * Answers the last Get. CmdRef is the stored Get CmdID, Meta Type appears only if the Get
	 * carried one, and Source LocURI is the Get target. Returns null when BuildDevInf returns
	 * null, which ParseAndBuildSyncBody treats as failure.
	 */
	protected XmlElement BuildResult()
	{
		XmlElement 								xmlResult;
		XmlElement 								xmlResultItem;
		XmlElement 								xmlSource;
		XmlElement 								xmlData;
		XmlElement 								xmlDevInf;
		XmlElement 								xmlMeta;
		String 								strInf;
		String 								strDevInfContentType;
		
		xmlResult = new XmlElement("Results");
		xmlResult.addElement("CmdID", Integer.toString(commandID++));
		xmlResult.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
		xmlResult.addElement("CmdRef", getCmdID);
		strInf = parameter.getParameter("DevInf");
		strDevInfContentType = parameter.getParameter("DevInfContentType");
		if( strDevInfContentType != null ) {
			xmlMeta = xmlResult.addElement("Meta");
			xmlMeta.addElement("Type", strDevInfContentType).addAttr("xmlns", "syncml:metinf");
		}
		xmlResultItem = xmlResult.addElement("Item");
		xmlSource = xmlResultItem.addElement("Source");
		xmlData = xmlResultItem.addElement("Data");
		if( strInf != null) {
			xmlSource.addElement("LocURI", strInf);
		}
		xmlDevInf = BuildDevInf();
		if( xmlDevInf == null) {
			xmlResult = null;		
		} else {
			xmlData.addElement(xmlDevInf);
		}
		return xmlResult;
	}

	/**
	 * Needs a non-empty target from the last Get and a DataStore from a Put; otherwise it returns
	 * null. DevID is the app server name. The SupportLargeObjs, SupportNumberOfChanges and UTC
	 * markers mirror the flags ParseDevInf set from the phone's DevInf.
	 */
	protected XmlElement BuildDevInf()
	{
		XmlElement 								xmlRet;
		String 								strDevInf;

		strDevInf = parameter.getParameter("DevInf");
		if( (strDevInf != null) && (strDevInf.length() >= 1) && (DataStore != null) ) {
			xmlRet = new XmlElement("DevInf");
			xmlRet.addAttr("xmlns", "syncml:devinf");
			xmlRet.addElement("VerDTD", parameter.getVerDTD());
			xmlRet.addElement("Man", "Examplesoft");
			xmlRet.addElement("Mod", "2.0");
			xmlRet.addElement("FwV", "2.0");
			xmlRet.addElement("SwV", "2.0");
			xmlRet.addElement("HwV", "2.0");
			xmlRet.addElement("DevID", parameter.getAppServerName());
			xmlRet.addElement("DevTyp", "server");
			if( parameter.isSupportMoreData() )
				xmlRet.addElement("SupportLargeObjs");
			if( parameter.isSupportNumberOfChange() )
				xmlRet.addElement("SupportNumberOfChanges");
			if( parameter.isSupportUTC() )
				xmlRet.addElement("UTC");
			xmlRet.addElement(DataStore);
		} else {
			xmlRet = null;
		}
		return xmlRet;
	}

	/**
	 * Records the Get's CmdID for BuildResult, the Item Target LocURI under "DevInf" and the Type
	 * from the Get's own Meta, not the Item's, under "DevInfContentType". It queues no Status.
	 * Without a Target, the "DevInf" parameter is left as it was.
	 */
	protected boolean ParseGet(XmlElement xmlElement)
	{
		boolean result = false;
		XmlElement xmlCmdID;
		XmlElement xmlItem;
		XmlElement xmlTarget;
		XmlElement xmlTLocURI;
		XmlElement xmlMeta;
		XmlElement xmlType;
		
		xmlCmdID = xmlElement.getChild("CmdID");
		xmlItem = xmlElement.getChild("Item");
		if( (xmlCmdID != null) && (xmlItem != null) ) {
			getCmdID = xmlCmdID.getValue();
			xmlTarget = xmlItem.getChild("Target");
			if( xmlTarget != null ) {
				xmlTLocURI = xmlTarget.getChild("LocURI");
				if( xmlTLocURI == null ) {
					return result;
				} else {
					parameter.setParameter("DevInf", xmlTLocURI.getValue());
				}
			}
			xmlMeta = xmlElement.getChild("Meta");
			if( xmlMeta != null ) {
				xmlType = xmlMeta.getChild("Type");
				if( xmlType != null ) {
					parameter.setParameter("DevInfContentType", xmlType.getValue());
				}
			}
			
			result = true;
		}
		return result;
	}

	/**
	 * Queues a Status with Data 200 only after the optional DevInf parsed. A Source without a
	 * LocURI or a bad DevInf returns false with no Status queued.
	 */
	protected boolean ParsePut(XmlElement xmlElement)
	{
		boolean result = false;
		XmlElement xmlCmdID;
		XmlElement xmlItem;
		XmlElement xmlSource;
		XmlElement xmlData;
		XmlElement xmlStatus;
		XmlElement xmlSLocURI;
		XmlElement xmlDevInf;
		
		xmlCmdID = xmlElement.getChild("CmdID");
		xmlItem = xmlElement.getChild("Item");
		if( (xmlCmdID != null) && (xmlItem != null) ) {
			xmlStatus = new XmlElement("Status");
			xmlStatus.addElement("CmdID", Integer.toString(commandID++));
			xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
			xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
			xmlStatus.addElement("Cmd", "Put");
			xmlStatus.addElement("Data", "200");
			xmlSource = xmlItem.getChild("Source");
			if( xmlSource != null ) {
				xmlSLocURI = xmlSource.getChild("LocURI");
				if( xmlSLocURI == null ) {
					return result;
				} else {
					xmlStatus.addElement("SourceRef", xmlSLocURI.getValue());
				}
			}
			xmlData = xmlItem.getChild("Data");
			if( xmlData != null ) {
				xmlDevInf = xmlData.getChild("DevInf");
				if( xmlDevInf != null) {
					if( !ParseDevInf(xmlDevInf) )
						return result;
				}
			}
			statusList.add(xmlStatus);
			result = true;
		}
		return result;
	}

	/**
	 * Each call sets the large-object, number-of-changes and UTC flags from the presence of their
	 * markers, so a DevInf without a marker switches that feature off. DataStore is replaced only
	 * when the element is present; if it is present but invalid, the method returns false.
	 */
	protected boolean ParseDevInf(XmlElement xmlElement)
	{
		XmlElement 								xmlDataStore;
		XmlElement 								xmlSupportLargeObjs;
		XmlElement 								xmlSupportNumberOfChanges;
		XmlElement									xmlUTC;
		
		xmlElement.getChild("VerDTD");
		xmlElement.getChild("Man");
		xmlElement.getChild("Mod");
		xmlElement.getChild("FwV");
		xmlElement.getChild("SwV");
		xmlElement.getChild("HwV");
		xmlElement.getChild("DevID");
		xmlElement.getChild("DevTyp");
		xmlDataStore = xmlElement.getChild("DataStore");
		xmlSupportLargeObjs = xmlElement.getChild("SupportLargeObjs");
		if( xmlSupportLargeObjs != null )
			parameter.setSupportMoreData( true );
		else
			parameter.setSupportMoreData( false );
		xmlSupportNumberOfChanges = xmlElement.getChild("SupportNumberOfChanges");
		if( xmlSupportNumberOfChanges != null )
			parameter.setSupportNumberOfChange( true );
		else
			parameter.setSupportNumberOfChange( false );
		
		xmlUTC = xmlElement.getChild("UTC");
		if( xmlUTC != null )
			parameter.setSupportUTC( true );
		else
			parameter.setSupportUTC( false );

		if( xmlDataStore != null )
		{
			DataStore = ParseAndBuildDataStore(xmlDataStore);
			if( DataStore == null )
				return false;
		}
		return true;
	}
	
	/**
	 * Builds the server's own DataStore from the phone's: SourceRef is the app database name, not
	 * the phone's SourceRef. Rx, Tx, Rx-Pref and Tx-Pref entries each need CTType and VerCT, and
	 * one missing value returns null. CTCap is copied only when includeCTCap is set, and DSMem,
	 * MaxGUIDSize and the hierarchical sync marker are copied when present. SyncCap is required.
	 */
	protected XmlElement ParseAndBuildDataStore(XmlElement xmlElement)
	{
		XmlElement									xmlRxPref;
		XmlElement									xmlTxPref;
		ArrayList<XmlElement>						xmlCTCapList;
		XmlElement									xmlRxElement;
		ArrayList<XmlElement>						xmlRxList;
		XmlElement									xmlTxElement;
		ArrayList<XmlElement>						xmlTxList;
		XmlElement									xmlSyncCap;
		XmlElement									xmlRetSyncCap;
		ArrayList<XmlElement>						xmlSyncTypeList;
		XmlElement									xmlSyncType;
		XmlElement									xmlRetRx;
		XmlElement									xmlRx;
		XmlElement									xmlRx_CTType;
		XmlElement									xmlRx_VerCT;
		XmlElement									xmlRetTx;
		XmlElement									xmlTx;
		XmlElement									xmlTx_CTType;
		XmlElement									xmlTx_VerCT;
		boolean										bRx = false;
		boolean										bTx = false; 
		XmlElement									xmlRet;
		ArrayList<XmlElement> 							xmlRetCTCapList;
		XmlElement									xmlDSMem;
		XmlElement									xmlRetDSMem;
		XmlElement									xmlSupportHierarchicalSync;
		XmlElement									xmlMaxGUIDSize;
		int 									i, nCount;
		
		xmlElement.getChild("SourceRef");
		xmlRxPref = xmlElement.getChild("Rx-Pref");
		xmlTxPref = xmlElement.getChild("Tx-Pref");
		xmlCTCapList = xmlElement.getChildList("CTCap");
		xmlSyncCap = xmlElement.getChild("SyncCap");
		bRx = false;
		bTx = false;
		xmlRet = new XmlElement("DataStore");
		xmlRet.addElement("SourceRef", parameter.getAppDBName());
		xmlMaxGUIDSize = xmlElement.getChild("MaxGUIDSize");
		if( xmlMaxGUIDSize != null )
			xmlRet.addElement("MaxGUIDSize", xmlMaxGUIDSize.getValue());
		
		xmlRxList = xmlElement.getChildList("Rx");
		if( xmlRxList != null ) {
			nCount = xmlRxList.size();
			for(i=0; i<nCount; i++) {
				xmlRxElement = xmlRxList.get(i);
				if( xmlRxElement != null ) {
					xmlRetRx = xmlRet.addElement("Rx");
					xmlRx = xmlRxElement;
					xmlRx_CTType = xmlRx.getChild("CTType");
					xmlRx_VerCT = xmlRx.getChild("VerCT");
					if( (xmlRx_CTType == null) || (xmlRx_VerCT == null) ) {
						Logger.plw("ParseAndBuildDataStore", "(xmlRx_CTType == null) || (xmlRx_VerCT == null)");
						return null;
					} else {
						xmlRetRx.addElement("CTType", xmlRx_CTType.getValue());
						xmlRetRx.addElement("VerCT", xmlRx_VerCT.getValue());
					}
					bRx = true;
				}
			}
		}
		xmlTxList = xmlElement.getChildList("Tx");
		if( xmlTxList != null) {
			nCount = xmlTxList.size();
			for(i=0; i<nCount; i++) {
				xmlTxElement = xmlTxList.get(i);
				if( xmlTxElement != null ) {
					xmlRetTx = xmlRet.addElement("Tx");
					xmlTx = xmlTxElement;
					xmlTx_CTType = xmlTx.getChild("CTType");
					xmlTx_VerCT = xmlTx.getChild("VerCT");
					if( (xmlTx_CTType == null) || (xmlTx_VerCT == null) ) {
						Logger.plw("ParseAndBuildDataStore", "(xmlTx_CTType == null) || (xmlTx_VerCT == null)");
						return null;
					} else {
						xmlRetTx.addElement("CTType", xmlTx_CTType.getValue());
						xmlRetTx.addElement("VerCT", xmlTx_VerCT.getValue());
					}
					bTx = true;
				}
			}
		}
		if( xmlRxPref != null ) {
			XmlElement 			xmlRetRxPref = xmlRet.addElement("Rx-Pref");
			XmlElement			xmlRxPref_CTType=xmlRxPref.getChild("CTType");
			XmlElement			xmlRxPref_VerCT=xmlRxPref.getChild("VerCT");
			if( (xmlRxPref_CTType == null) || (xmlRxPref_VerCT == null) ) {
				Logger.plw("DataStore", "<!ELEMENT Rx-Pref (CTType, VerCT)>");
				return null;
			} else {
				xmlRetRxPref.addElement("CTType", xmlRxPref_CTType.getValue());
				xmlRetRxPref.addElement("VerCT", xmlRxPref_VerCT.getValue());
				// With Rx-Pref but no Rx, the preferred type is repeated as an Rx entry. For
				// example, Rx-Pref text/x-vcard 2.1 alone yields both Rx-Pref and Rx with those
				// values.
				if( bRx == false) {
					xmlRx = xmlRet.addElement("Rx");
					xmlRx.addElement("CTType", xmlRxPref_CTType.getValue());
					xmlRx.addElement("VerCT", xmlRxPref_VerCT.getValue());
				}
			}
		}
		if( xmlTxPref != null) {
			XmlElement 			xmlRetTxPref = xmlRet.addElement("Tx-Pref");
			XmlElement			xmlTxPref_CTType=xmlTxPref.getChild("CTType");
			XmlElement			xmlTxPref_VerCT=xmlTxPref.getChild("VerCT");
			if( (xmlTxPref_CTType == null) || (xmlTxPref_VerCT == null) ) {
				Logger.plw("DataStore", "<!ELEMENT Tx-Pref (CTType, VerCT)>");
				return null;
			} else {
				xmlRetTxPref.addElement("CTType", xmlTxPref_CTType.getValue());
				xmlRetTxPref.addElement("VerCT", xmlTxPref_VerCT.getValue());
				// Same rule for sending: a lone Tx-Pref is also emitted as a Tx entry.
				if( bTx == false) {
					xmlTx = xmlRet.addElement("Tx");
					xmlTx.addElement("CTType", xmlTxPref_CTType.getValue());
					xmlTx.addElement("VerCT", xmlTxPref_VerCT.getValue());
				}
			}
		}
		if( includeCTCap && (xmlCTCapList != null) ) {
			xmlRetCTCapList = ParseCTCap(xmlCTCapList);
			if(xmlRetCTCapList == null )
				return null;
			xmlRet.addElement(xmlRetCTCapList);
		}
		
		xmlDSMem = xmlElement.getChild("DSMem");
		if( xmlDSMem != null) {
			xmlRetDSMem = ParseDSMem(xmlDSMem);
			if( xmlRetDSMem == null )
				return null;
			xmlRet.addElement(xmlRetDSMem);
		}
		
		xmlSupportHierarchicalSync = xmlElement.getChild("SupportHierarchicalSync");
		if( xmlSupportHierarchicalSync != null ) {
			xmlRet.addElement("SupportHierarchicalSync");
		}

		xmlRetSyncCap = new XmlElement("SyncCap");
		
		// SyncType values are copied as given. When SyncCap is missing or yields no list, the
		// DataStore is rejected, which fails ParseDevInf and the Put.
		xmlSyncTypeList = (xmlSyncCap != null) ? xmlSyncCap.getChildList("SyncType") : null;
		if( xmlSyncTypeList != null ) {
			nCount = xmlSyncTypeList.size();
			for(i=0; i<nCount; i++) {
				xmlSyncType = xmlSyncTypeList.get(i);
				if( xmlSyncType != null ) {
					xmlRetSyncCap.addElement("SyncType", xmlSyncType.getValue());
				}
			}
		} else {
			return null;
		}
		xmlRet.addElement(xmlRetSyncCap);
		return xmlRet;
	}
	
	/**
	 * Never returns null. It copies only the SharedMem marker and the MaxMem and MaxID values, and
	 * a DSMem without them yields an empty DSMem.
	 */
	protected XmlElement ParseDSMem(XmlElement xmlElement)
	{
		XmlElement 								xmlRet;
		XmlElement 								xmlSharedMem;
		XmlElement 								xmlMaxMem;
		XmlElement 								xmlMaxID;
		
		xmlRet = new XmlElement("DSMem");
		xmlSharedMem = xmlElement.getChild("SharedMem");
		if( xmlSharedMem != null ) {
			xmlRet.addElement("SharedMem");
		}
		xmlMaxMem = xmlElement.getChild("MaxMem");
		if( xmlMaxMem != null) {
			xmlRet.addElement("MaxMem", xmlMaxMem.getValue());
		}
		xmlMaxID = xmlElement.getChild("MaxID");
		if( xmlMaxID != null) {
			xmlRet.addElement("MaxID", xmlMaxID.getValue());
		}
		return xmlRet;
	}
	
	/**
	 * Returns null if any Property lacks PropName or its PropParam list fails, dropping properties
	 * already built. It also returns null when the input holds no non-null entries, which
	 * ParseCTCap treats as failure. For example, with two properties where the second lacks
	 * PropName, the result is null.
	 */
	protected ArrayList<XmlElement> ParsePropertyList(ArrayList<XmlElement> xmlPropertyList)
	{
		ArrayList<XmlElement> 									xmlRetList = null;
		XmlElement 											xmlProperty;
		XmlElement 											xmlPropName;
		XmlElement 											xmlSize;
		XmlElement 											xmlDataType;
		XmlElement 											xmlMaxOccur;
		XmlElement 											xmlMaxSize;
		XmlElement 											xmlDisplayName;
		ArrayList<XmlElement> 									xmlValEnumList;
		ArrayList<XmlElement> 									xmlRetPropParamList;
		ArrayList<XmlElement>									xmlPropParamList;
		XmlElement 											xmlRetProperty;
		XmlElement											xmlValEnum;
		int 											i, 							nCount;
		int 											j, 							nCountsize;

		
		nCount = xmlPropertyList.size();
		for(i=0; i<nCount; i++) {
			xmlProperty = xmlPropertyList.get(i);
			if( xmlProperty != null ) {
				xmlPropName = xmlProperty.getChild("PropName");
				if( xmlPropName == null ) {
					Logger.plw("ParsePropertyList", "xmlPropName == null");
					return null;
				} else {
					xmlRetProperty = new XmlElement("Property");
					xmlRetProperty.addElement("PropName", xmlPropName.getValue());
				}
				xmlSize = xmlProperty.getChild("Size");
				if( xmlSize != null) {
					xmlRetProperty.addElement("Size", xmlSize.getValue());
				}
				xmlDataType = xmlProperty.getChild("DataType");
				if( xmlDataType != null ) {
					xmlRetProperty.addElement("DataType", xmlDataType.getValue());
				}
				xmlMaxOccur = xmlProperty.getChild("MaxOccur");
				if( xmlMaxOccur != null ) {
					xmlRetProperty.addElement("MaxOccur", xmlMaxOccur.getValue());
				}
				xmlMaxSize = xmlProperty.getChild("MaxSize");
				if( xmlMaxSize != null ) {
					xmlRetProperty.addElement("MaxSize", xmlMaxSize.getValue());
				}
				if( xmlProperty.getChild("NoTruncate") != null) {
					xmlRetProperty.addElement("NoTruncate");
				}
				xmlValEnumList = xmlProperty.getChildList("ValEnum");
				if( xmlValEnumList != null ) {
					nCountsize = xmlValEnumList.size();
					for(j=0; j<nCountsize; j++) {
						xmlValEnum = xmlValEnumList.get(j);
						if( xmlValEnum != null) {
							xmlRetProperty.addElement("ValEnum", xmlValEnum.getValue());
						} 
					}
				}
				xmlDisplayName = xmlProperty.getChild("DisplayName");
				if( xmlDisplayName != null ) {
					xmlRetProperty.addElement("DisplayName", xmlDisplayName.getValue());
				}
				xmlPropParamList = xmlProperty.getChildList("PropParam");
				if( xmlPropParamList != null ) {
					xmlRetPropParamList = ParsePropParamList(xmlPropParamList);
					if( xmlRetPropParamList == null ) {
						Logger.ple("ParsePropertyList","xmlRetPropParamList == null");
						return null;
					}
					xmlRetProperty.addElement(xmlRetPropParamList);
				}
				if( xmlRetList == null ) {
					xmlRetList = new ArrayList<XmlElement>();
				}
				xmlRetList.add(xmlRetProperty);
				
			}
		}
		return xmlRetList;
	}

	/**
	 * Same pattern as ParsePropertyList. Each PropParam needs ParamName, DataType, ValEnum values
	 * and DisplayName are copied when present, and no non-null entry means null.
	 */
	protected ArrayList<XmlElement> ParsePropParamList(ArrayList<XmlElement> xmlPropParamList)
	{
		ArrayList<XmlElement> 								xmlRetList = null;
		XmlElement 								xmlPropParam;
		XmlElement 								xmlParamName;
		XmlElement 								xmlDataType;
		ArrayList<XmlElement>						xmlValEnumList;
		XmlElement 								xmlValEnum;

		XmlElement 								xmlRetPropParam;
		XmlElement 								xmlDisplayName;
		int 									i, 								nCount;
		int 									j, 								nLen;

		nCount = xmlPropParamList.size();
		for(i=0; i<nCount; i++) {
			xmlPropParam = xmlPropParamList.get(i);
			if( xmlPropParam != null ) {
				xmlParamName = xmlPropParam.getChild("ParamName");
				if( xmlParamName == null ) {
					Logger.plw("ParsePropParamList", "xmlParamName == null");
					return null;
				} else {
					xmlRetPropParam = new XmlElement("PropParam");
					xmlRetPropParam.addElement("ParamName", xmlParamName.getValue());
				}
				
				xmlDataType = xmlPropParam.getChild("DataType");
				if( xmlDataType != null ) {
					xmlRetPropParam.addElement("DataType", xmlDataType.getValue());
				}
	
				xmlValEnumList = xmlPropParam.getChildList("ValEnum");
				if( xmlValEnumList != null ) {
					nLen = xmlValEnumList.size();
					for( j=0; j<nLen; j++) {
						xmlValEnum = xmlValEnumList.get(j);
						if( xmlValEnum != null ) {
							xmlRetPropParam.addElement("ValEnum", xmlValEnum.getValue());
						}
					}
				}
	
				xmlDisplayName = xmlPropParam.getChild("DisplayName");
				if( xmlDisplayName != null ) {
					xmlRetPropParam.addElement("DisplayName", xmlDisplayName.getValue());
				}
				if( xmlRetList == null ) {
					xmlRetList = new ArrayList<XmlElement>();
				}
				xmlRetList.add(xmlRetPropParam);
			}
		}
		return xmlRetList;
	}

	/**
	 * Each CTCap needs CTType, VerCT and a Property list, and FieldLevel is kept as a bare marker.
	 * One bad CTCap, or a list with no usable entries, returns null and rejects the whole
	 * DataStore.
	 */
	protected ArrayList<XmlElement> ParseCTCap(ArrayList<XmlElement> xmlCTCapList)
	{
		ArrayList<XmlElement> 							xmlRetList = null;
		XmlElement 									xmlCTCap;
		XmlElement 									xmlCTType;
		XmlElement 									xmlVerCT;
		XmlElement 									xmlFieldLevel;
		ArrayList<XmlElement> 							xmlPropertyList;
		ArrayList<XmlElement> 							xmlRetProtertyList;
		XmlElement 									xmlRetCTCap;
		int 										i; 							
		int 										nLen;

		nLen = xmlCTCapList.size();
		for( i=0; i<nLen; i++) {
			xmlCTCap = xmlCTCapList.get(i);
			if( xmlCTCap != null ) {
				xmlCTType = xmlCTCap.getChild("CTType");
				xmlVerCT = xmlCTCap.getChild("VerCT");
				xmlPropertyList = xmlCTCap.getChildList("Property");
				if( (xmlCTType == null) || (xmlVerCT == null) || (xmlPropertyList == null) ) {
					Logger.plw("CTCap", "<!ELEMENT CTCap (CTType, VerCT, FieldLevel?, Property+)>");
					return null;
				} else {
					xmlRetCTCap = new XmlElement("CTCap");
					xmlRetCTCap.addElement("CTType", xmlCTType.getValue());
					xmlRetCTCap.addElement("VerCT", xmlVerCT.getValue());
					
					xmlFieldLevel = xmlCTCap.getChild("FieldLevel");
					if( xmlFieldLevel != null ) {
						xmlRetCTCap.addElement("FieldLevel");
					}
					
					xmlRetProtertyList = ParsePropertyList(xmlPropertyList);
					if( xmlRetProtertyList == null ) {
						Logger.plw("ParseCTCat","xmlRetProtertyList == null");
						return null;
					}
					xmlRetCTCap.addElement(xmlRetProtertyList);
					if( xmlRetList == null ) {
						xmlRetList = new ArrayList<XmlElement>();
					}
					xmlRetList.add(xmlRetCTCap);
				}
			}
		}
		return xmlRetList;
	}
	
	/**
	 * Needs a CmdID. The Status Data is alertStatus, and the Alert's Data is stored under "Alert".
	 * The Item Target LocURI becomes the app database name and the Source LocURI becomes the phone
	 * database name; BuildSyncAlert, BuildSync and the DataStore SourceRef use them. A Target,
	 * Source or Anchor missing its inner value fails the Alert.
	 */
	protected boolean ParseAlert(XmlElement xmlElement)
	{
		boolean result = false;
		XmlElement xmlCmdID;
		XmlElement xmlStatus;
		XmlElement xmlData;
		XmlElement xmlItem;
		XmlElement retXmlItem;
		XmlElement retData;
		XmlElement xmlTarget;
		XmlElement xmlTLocURI;
		XmlElement xmlSource;
		XmlElement retAnchor;
		XmlElement xmlSLocURI;
		XmlElement xmlMeta;
		XmlElement xmlAnchor;
		XmlElement xmlNext;
		XmlElement xmlMaxObjSize;
		
		xmlCmdID = xmlElement.getChild("CmdID");
		if( xmlCmdID == null ) {
			return result;
		} else {
			xmlStatus = new XmlElement("Status");
			xmlStatus.addElement("CmdID", Integer.toString(commandID++));
			xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
			xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
			xmlStatus.addElement("Cmd", "Alert");
			xmlStatus.addElement("Data", alertStatus);
			xmlData = xmlElement.getChild("Data");
			if( xmlData != null ) {
				parameter.setParameter("Alert", xmlData.getValue());
			}
			xmlItem = xmlElement.getChild("Item");
			if( xmlItem != null ) {
				xmlTarget = xmlItem.getChild("Target");
				if( xmlTarget != null ) {
					xmlTLocURI = xmlTarget.getChild("LocURI");
					if( xmlTLocURI == null) {
						return result;
					} else {
						parameter.setAppDBName( xmlTLocURI.getValue() );
						xmlStatus.addElement("TargetRef", xmlTLocURI.getValue());
					}
				}
				xmlSource = xmlItem.getChild("Source");
				if( xmlSource != null ) {
					xmlSLocURI = xmlSource.getChild("LocURI");
					if( xmlSLocURI == null ) {
						return result;
					} else {
						parameter.setPhoneDBName( xmlSLocURI.getValue() );
						xmlStatus.addElement("SourceRef", xmlSLocURI.getValue());
					}
				}
				xmlMeta = xmlItem.getChild("Meta");
				if( xmlMeta != null ){
					xmlAnchor = xmlMeta.getChild("Anchor");
					if( xmlAnchor != null ) {
						xmlNext = xmlAnchor.getChild("Next");
						if( xmlNext == null ) {
							return result;
						} else {
							// The phone's Anchor Next value is echoed inside the Status Item, so
							// the phone sees which anchor was accepted.
							retXmlItem = xmlStatus.addElement("Item");
							retData = retXmlItem.addElement("Data");
							retAnchor = retData.addElement("Anchor");
							retAnchor.addAttr("xmlns", "syncml:metinf");
							retAnchor.addElement("Next", xmlNext.getValue());
						}
					}


					xmlMaxObjSize = xmlMeta.getChild("MaxObjSize");
					if( xmlMaxObjSize != null ) {
						// A non-numeric MaxObjSize throws NumberFormatException; once stored,
						// BuildSync echoes it.
						parameter.setMaxObjectSize(Integer.parseInt(xmlMaxObjSize.getValue()));
						parameter.setSupportMaxObjectSize(true);
					}
				}
			}
			statusList.add(xmlStatus);
			// The status moves to 10 only from below, so the body builder adds the server Alert
			// once, at the first Alert of the session.
			if( parameter.getAppStatus() < 10 )
				parameter.setAppStatus(10);
			result = true;
		}
		return result;
	}
}
