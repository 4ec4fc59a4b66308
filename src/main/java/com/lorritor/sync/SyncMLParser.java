/*
 * Turns one incoming SyncML message into its reply. parseDocument checks the doctype, and
 * parseSyncMLElement checks the namespace and walks SyncHdr, then SyncBody. Each command parser
 * queues a Status in the shared responses list, numbered from nextCmdId. parseSyncBody moves those
 * statuses into the reply body, then appends Results, Alert or Sync as chosen by the SyncSession
 * result code. Within this class that code acts as a stage that only rises (0, 5, 10, 20, 25, 27,
 * 30, 35, 40). Item data from Add, Replace and Delete goes to the ItemStorage, and a DataStore
 * taken from a server Put is kept until a Get asks for our DevInf.
 */
package com.lorritor.sync;

import com.lorritor.ThreadCallback;
import com.lorritor.log.LorriTorLog;
import com.lorritor.xml.XmlDocument;
import com.lorritor.xml.XmlElement;

import java.util.ArrayList;

/**
 * Parses SyncML messages from server and builds response messages.
 */
public class SyncMLParser
{
	/**
	 * Tag used for this class's debug log lines.
	 */
	protected String	tag = "Parser";
	/**
	 * When true, parseSyncBody appends Final to every reply, whether or not the server's message
	 * carried one.
	 */
	protected boolean	forceFinal = true;
	/**
	 * Listener given through setSyncInterface; the same callback is also handed to the
	 * ItemStorage.
	 */
	protected ThreadCallback syncInterface = null;
	/**
	 * Text of the last Status code outside the 2xx range seen by parseStatus.
	 */
	protected String lastError = "";
	/**
	 * Gates the CTCap step in parseDataStore; while false, CTCap elements from the server are
	 * dropped from our DataStore.
	 */
	protected boolean includeCTCap = false;
	/**
	 * Data value of the Status sent back for each received Alert.
	 */
	protected String statusCode = "508";
	/**
	 * DataStore built by parseDataStore from a server Put. buildDevInf needs it, and parseSyncBody
	 * drops it after one Results is built, so each Get needs a Put carrying a DataStore before it.
	 */
	protected XmlElement devInfElement = null;
	/**
	 * CmdID of the last Get, echoed as CmdRef in the Results element.
	 */
	protected String cmdRef;
	/**
	 * Next CmdID for any outgoing Status or command. It is reset to 1 per document, so the SyncHdr
	 * Status always gets 1.
	 */
	protected int nextCmdId = 1;
	/**
	 * Receives item data from Add, Replace and Delete, and tells parseFinal whether it is ready.
	 */
	protected ItemStorage session = new ItemStorage();
	/**
	 * Session values and the result-code stage, shared across messages.
	 */
	protected SyncSession state = new SyncSession();
	/**
	 * Status elements queued while one message is parsed; parseSyncBody moves them into that
	 * message's reply body and then clears the list.
	 */
	protected ArrayList responses = new ArrayList();

    /**
     * Default constructor.
     */
    public SyncMLParser()
    {
		// Stage 0 means no header has been accepted yet; parseSyncHdr copies versions, nonce and
		// URIs only while the stage is 0.
		state.setResultCode(0);
    }

    /**
     * Returns the parser's SyncSession instance.
     * 
     * @return SyncSession
     */
    public SyncSession getState()
    {
		return state;
    }

    /**
     * Parses the request SyncML document to build the appropriate SyncML response document.
     *   
     * @param doc - SyncML document
     * @return SyncML document
     */
    public XmlDocument parseDocument(XmlDocument doc)
	{
		XmlElement	xmlRetSyncMLDoc = null;
		XmlElement	xmlRootElement = null;
		XmlDocument	retXmlDoc = null;
		String		xmlDecl;
		String		docType;
		LorriTorLog.logDebug(tag, "ParseAndBuildSyncMLDoc in");
		state.clearParams();
		// CmdIDs restart at 1 in every reply.
		nextCmdId = 1;
		if(doc != null)
		{
			docType = doc.getDoctype();
			xmlDecl = doc.getXmlDecl();
			// Only SyncML or DevInf doctypes of version 1.2 or 1.1 pass; anything else yields
			// null. The counter set here is reset in parseSyncMLElement, where the xmlns attribute
			// decides the version.
			if((docType.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") >= 0) ||
					(docType.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") >= 0))
				state.setCmdCounter(2);
			else if((docType.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") >= 0) ||
					(docType.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") >= 0))
				state.setCmdCounter(1);
			else
				return retXmlDoc;
			xmlRootElement = doc.getRoot();
			// The root name is compared ignoring case. A reply document is built only when the
			// element parse succeeds, and it reuses the request's doctype and XML declaration.
			if((xmlRootElement != null) && ("SyncML".compareToIgnoreCase(xmlRootElement.getName()) == 0))
			{
				xmlRetSyncMLDoc = parseSyncMLElement(xmlRootElement);
				if(xmlRetSyncMLDoc != null)
				{
					retXmlDoc = new XmlDocument();
					retXmlDoc.setDoctype(docType);
					retXmlDoc.setXmlDecl(xmlDecl);
					retXmlDoc.setRoot(xmlRetSyncMLDoc);
				}
			}
		}
		return retXmlDoc;
	}

    /**
     * Parses the SyncML element.
     *  
     * @param syncMLElement - SyncML element 
     * @return SyncML element
     */
    protected XmlElement parseSyncMLElement(XmlElement syncMLElement)
	{
		XmlElement		retSyncMLElement = null;
		XmlElement		xmlChild;
		XmlElement		xmlSyncHdr = null;
		XmlElement		xmlSyncBody = null;
		ArrayList		xmlChildList;
		LorriTorLog.logDebug(tag, "ParseAndBuildSyncMLElement in");
		// The counter restarts at 0. Only an exact, case-sensitive xmlns of syncml:SYNCML1.2 or
		// syncml:SYNCML1.1 sets it, so a missing or different namespace makes the method return
		// null.
		state.setCmdCounter(0);
		String	namespace = syncMLElement.getAttribute("xmlns");

		if(namespace != null && namespace.length() > 0)
		{
			if("syncml:SYNCML1.2".compareTo(namespace) == 0)
				state.setCmdCounter(2);
			else if("syncml:SYNCML1.1".compareTo(namespace) == 0)
				state.setCmdCounter(1);
		}
		if(state.getCmdCounter() != 0)
		{
			xmlChildList = syncMLElement.getChildren();
			if(xmlChildList != null)
			{
				// Children are handled in document order, and any child other than SyncHdr or
				// SyncBody aborts with null. The header must come before the body, because its
				// Status is queued in parseSyncHdr and only then moved into the body.
				for(int idx = 0, cnt = xmlChildList.size(); idx < cnt; idx++)
				{
					xmlChild = (XmlElement) xmlChildList.get(idx);
					if(xmlChild != null)
					{
						if("SyncHdr".compareTo(xmlChild.getName()) == 0)
						{
							if(!parseSyncHdr(xmlChild))
							{
								return null;
							}
							else
							{
								// The reply header is built right after parsing, so it carries
								// this message's MsgID; stage 5 marks that a header was accepted.
								xmlSyncHdr = buildSyncHdr();
								if(xmlSyncHdr == null)
									return null;
								else if(state.getResultCode() < 5)
									state.setResultCode(5);
							}
						}
						else if("SyncBody".compareTo(xmlChild.getName()) == 0)
						{
							if((xmlSyncBody = parseSyncBody(xmlChild)) == null)
							{
								// Statuses queued so far are dropped so they cannot end up in the
								// next message's reply.
								responses.clear();
								return null;
							}
						}
						else
						{
							return null;
						}
					}
				}
				retSyncMLElement = new XmlElement();
				retSyncMLElement.setName("SyncML");
				// The reply reuses the request's namespace, so both sides stay on the same
				// version.
				retSyncMLElement.addAttribute("xmlns", namespace);
				retSyncMLElement.appendChild(xmlSyncHdr);
				retSyncMLElement.appendChild(xmlSyncBody);
			}
		}
		return retSyncMLElement;
	}

    /**
     * Parses and builds a property list.
     */
    protected ArrayList parsePropertyList(ArrayList xmlPropertyList)
	{
		XmlElement		xmlProperty, xmlRetProperty;
		XmlElement		xmlPropName, xmlSize, xmlDataType, xmlMaxOccur,
						xmlMaxSize, xmlDisplayName;
		XmlElement		xmlValEnum;
		ArrayList		xmlPropParams, xmlRetPropParamList, retPropertyList = null;
		
		// Each Property is copied as PropName, Size, DataType, MaxOccur, MaxSize, NoTruncate,
		// ValEnum*, DisplayName and PropParam*, in that order, whatever order the server used. A
		// missing PropName or a failing PropParam list returns null for the whole list, and the
		// list is also null when no entry is non-null.
		for(int idx = 0, cnt = xmlPropertyList.size(); idx < cnt; idx++)
		{
			xmlProperty = (XmlElement) xmlPropertyList.get(idx);
			if(xmlProperty != null)
			{
				if((xmlPropName = xmlProperty.findChild("PropName")) == null)
				{
					LorriTorLog.logWarn("ParsePropertyList", "xmlPropName == null");
					return null;
				}
				xmlRetProperty = new XmlElement("Property");
				xmlRetProperty.addChild("PropName", xmlPropName.getText());
				if((xmlSize = xmlProperty.findChild("Size")) != null)
					xmlRetProperty.addChild("Size", xmlSize.getText());
				if((xmlDataType = xmlProperty.findChild("DataType")) != null)
					xmlRetProperty.addChild("DataType", xmlDataType.getText());
				if((xmlMaxOccur = xmlProperty.findChild("MaxOccur")) != null)
					xmlRetProperty.addChild("MaxOccur", xmlMaxOccur.getText());
				if((xmlMaxSize = xmlProperty.findChild("MaxSize")) != null)
					xmlRetProperty.addChild("MaxSize", xmlMaxSize.getText());
				if(xmlProperty.findChild("NoTruncate") != null)
					xmlRetProperty.addNamedChild("NoTruncate");
				if((xmlPropParams = xmlProperty.findChildren("ValEnum")) != null)
				{
					for(int idx2 = 0, cnt2 = xmlPropParams.size(); idx2 < cnt2; idx2++)
					{
						xmlValEnum = (XmlElement) xmlPropParams.get(idx2);
						if(xmlValEnum != null)
						{
							xmlRetProperty.addChild("ValEnum", xmlValEnum.getText());
						}
					}
				}
				if((xmlDisplayName = xmlProperty.findChild("DisplayName")) != null)
					xmlRetProperty.addChild("DisplayName", xmlDisplayName.getText());
				if((xmlPropParams = xmlProperty.findChildren("PropParam")) != null)
				{
					if((xmlRetPropParamList = parsePropParamList(xmlPropParams)) == null)
					{
						LorriTorLog.logError("ParsePropertyList", "xmlRetPropParamList == null");
						return null;
					}
					xmlRetProperty.addChildren(xmlRetPropParamList);
				}
				if(retPropertyList == null)
					retPropertyList = new ArrayList();
				retPropertyList.add(xmlRetProperty);
			}
		}
		return retPropertyList;
	}

    /**
     * We must set the sync interface that is used to notify caller of synchronization events.
     * 
     * @param callback
     */
    public void setSyncInterface(ThreadCallback callback)
	{
		LorriTorLog.logDebug(tag, "Parser SetInterface: " + callback);
		syncInterface = callback;
		// The callback also becomes the ItemStorage listener, so set it before parsing if data
		// events should be reported.
		session.setListener(callback);
	}

	/**
	 * Sets the status code returned for a received Alert command. Default is 508.
	 * 
	 * @param statusCode - status code to return
	 */
	public void setStatusCode(String statusCode)
	{
		// Any string is accepted and copied unchanged into the Data of every Alert Status.
		this.statusCode = statusCode;
	}
	
	/**
	 * If a SyncML peer includes a CTCap in the DataStore, then we can set this flag
	 * to include the CTCap section in the DataStore XML.
	 * 
	 * @param enable
	 */
	public void setIncludeCTCap(boolean enable)
	{
		// Read when parseDataStore runs, so it must be set before the server's Put arrives to have
		// any effect.
		includeCTCap = enable;
	}
	
    /**
     * Returns the storage instance that is used to keep track of changes that occurred during synchronization.
     * @return ItemStorage instance
     */
    public ItemStorage getSession()
    {
		return session;
    }
	
    /**
     * Parses a property parameter list.
     */
    protected ArrayList parsePropParamList(ArrayList xmlPropParamList)
	{
		XmlElement		xmlPropParam, xmlRetPropParam;
		XmlElement		xmlParamName, xmlDataType, xmlDisplayName;
		XmlElement		xmlValEnum;
		ArrayList		xmlPropParams;
		ArrayList		retPropParamList = null;
		
		// Same rules as parsePropertyList. ParamName is required, the output order is ParamName,
		// DataType, ValEnum* and DisplayName, and the result is null on error or when no entry is
		// non-null.
		for(int idx = 0, cnt = xmlPropParamList.size(); idx < cnt; idx++)
		{
			xmlPropParam = (XmlElement) xmlPropParamList.get(idx);
			if(xmlPropParam != null)
			{
				if((xmlParamName = xmlPropParam.findChild("ParamName")) == null)
				{
					LorriTorLog.logWarn("ParsePropParamList", "xmlParamName == null");
					return null;
				}
				xmlRetPropParam = new XmlElement("PropParam");
				xmlRetPropParam.addChild("ParamName", xmlParamName.getText());
				if((xmlDataType = xmlPropParam.findChild("DataType")) != null)
					xmlRetPropParam.addChild("DataType", xmlDataType.getText());
				if((xmlPropParams = xmlPropParam.findChildren("ValEnum")) != null)
				{
					for(int idx2 = 0, cnt2 = xmlPropParams.size(); idx2 < cnt2; idx2++)
					{
						xmlValEnum = (XmlElement) xmlPropParams.get(idx2);
						if(xmlValEnum != null)
						{
							xmlRetPropParam.addChild("ValEnum", xmlValEnum.getText());
						}
					}
				}
				if((xmlDisplayName = xmlPropParam.findChild("DisplayName")) != null)
					xmlRetPropParam.addChild("DisplayName", xmlDisplayName.getText());
				if(retPropParamList == null)
					retPropParamList = new ArrayList();
				retPropParamList.add(xmlRetPropParam);
			}
		}
		return retPropParamList;
	}

	/**
	 * Forces the Final tag to be sent even if the server does not send it.
	 * 
	 * @param force - if true, a Final tag will be returned.
	 */
	public void setForceFinal(boolean force)
	{
		// Read at the end of each parseSyncBody call.
		forceFinal = force;
	}
	
	/**
	 * Parses a SyncHdr element. Checks for the existence of required tags and records
	 * attribute values into the SyncSession.
	 * 
	 * @param xmlSyncHdr
	 * @return true if successful.
	 */
	protected boolean parseSyncHdr(XmlElement xmlSyncHdr)
	{
		XmlElement	xmlTarget, xmlSource, xmlMeta, xmlVerDTD, xmlVerProto, 
			xmlSessionID, xmlMsgID, xmlTarget_LocURI, xmlSource_LocURI, xmlMaxMsgSize;
		XmlElement	xmlStatus;
		boolean		success = true;
		
		xmlVerDTD = xmlSyncHdr.findChild("VerDTD");
		xmlVerProto = xmlSyncHdr.findChild("VerProto");
		xmlSessionID = xmlSyncHdr.findChild("SessionID");
		xmlMsgID = xmlSyncHdr.findChild("MsgID");
		xmlTarget = xmlSyncHdr.findChild("Target");
		xmlSource = xmlSyncHdr.findChild("Source");
		// All six header children are required; if one is missing, the message fails without a
		// Status being queued.
		if((xmlVerDTD == null) || (xmlVerProto == null) || (xmlSessionID == null) ||
				(xmlTarget == null) || (xmlSource == null) || (xmlMsgID == null))
		{
			return false;
		}
		xmlTarget_LocURI = xmlTarget.findChild("LocURI");
		xmlSource_LocURI = xmlSource.findChild("LocURI");
		// Both LocURIs are required; without them success is false and nothing is recorded or
		// queued.
		if((xmlTarget_LocURI == null) || (xmlSource_LocURI == null))
		{
			success = false;
		}
		else
		{
			// The MsgID text must be a decimal integer, or parseInt throws NumberFormatException.
			// It is updated for every message and used as MsgRef by later Status elements.
			state.setMsgCounter(Integer.parseInt(xmlMsgID.getText()));
			// Session values are taken only from the first accepted header, while the stage is
			// still 0; later headers change only the message counter and MaxMsgSize.
			if(state.getResultCode() == 0)
			{
				state.setDtdVersion(xmlVerDTD.getText());
				state.setProtoVersion(xmlVerProto.getText());
				state.setNonce(xmlSessionID.getText());
				state.setSourceUri(xmlSource_LocURI.getText());
				state.setTargetUri(xmlTarget_LocURI.getText());
			}
			xmlStatus = new XmlElement("Status");
			xmlStatus.addChild("CmdID", Integer.toString(nextCmdId++));
			xmlStatus.addChild("MsgRef", xmlMsgID.getText());
			// SyncHdr has no CmdID of its own, so its Status references command 0 and always
			// reports 200.
			xmlStatus.addChild("CmdRef", Integer.toString(0));
			xmlStatus.addChild("Cmd", "SyncHdr");
			xmlStatus.addChild("TargetRef", xmlTarget_LocURI.getText());
			xmlStatus.addChild("SourceRef", xmlSource_LocURI.getText());
			xmlStatus.addChild("Data", "200");
			responses.add(xmlStatus);
			
			if((xmlMeta = xmlSyncHdr.findChild("Meta")) != null)
			{
				if((xmlMaxMsgSize = xmlMeta.findChild("MaxMsgSize")) != null)
				{
					// MaxMsgSize must parse as an integer. Setting the finished flag makes
					// buildSyncHdr echo it; for example, a server MaxMsgSize of 10000 yields Meta
					// MaxMsgSize 10000 in our header.
					state.setMaxMsgSize(Integer.parseInt(xmlMaxMsgSize.getText()));
					state.setFinished(true);
				}
			}
		}
		return success;
	}

	/**
	 * Builds a SyncHdr element using values retrieved from the SyncSession.
	 * 
	 * @return - SyncHdr element.
	 */
	protected XmlElement buildSyncHdr()
	{
		XmlElement	xmlRet;
		XmlElement	xmlTarget, xmlSource, xmlMeta;
		xmlRet = new XmlElement();
		xmlRet.setName("SyncHdr");
		xmlRet.addChild("VerDTD", state.getDtdVersion());
		xmlRet.addChild("VerProto", state.getProtoVersion());
		xmlRet.addChild("SessionID", state.getNonce());
		xmlRet.addChild("MsgID", Integer.toString(state.getMsgCounter()));
		xmlTarget = xmlRet.addNamedChild("Target");
		xmlSource = xmlRet.addNamedChild("Source");
		
		// Target and source are swapped: the server's source URI becomes our target, and its
		// target becomes our source.
		xmlTarget.addChild("LocURI", state.getSourceUri());
		xmlSource.addChild("LocURI", state.getTargetUri());
	
		if(state.isFinished())
		{
			xmlMeta = xmlRet.addNamedChild("Meta");
			xmlMeta.addChild("MaxMsgSize", Integer.toString(state.getMaxMsgSize())).addAttribute("xmlns", "syncml:metinf");
		}
		return xmlRet;
	}
	
	/**
	 * Parses a SyncBody element.
	 * 
	 * @param xmlSyncBody
	 * @return the SyncBody element of the response, or null on error.
	 */
	protected XmlElement parseSyncBody(XmlElement xmlSyncBody)
	{
		XmlElement	xmlRet;
		XmlElement	xmlChild, xmlResults, xmlAnchorAlert;
		String		name, finished;
		boolean		sentCommand = false;
		boolean		sentGet = false;
		ArrayList	xmlChildList;
		LorriTorLog.logDebug(tag, "ParseAndBuildSyncBody in");
		xmlChildList = xmlSyncBody.getChildren();
		// A body without a children list fails the whole message.
		if(xmlChildList == null)
		{
			return null;
		}
		// Status, Sync, Alert, Get, Put and Final are handled, and any failing handler returns
		// null for the body. The other SyncML commands listed below are skipped without any
		// Status, and unknown names are only logged.
		for(int idx = 0, cnt = xmlChildList.size(); idx < cnt; idx++)
		{
			xmlChild = (XmlElement) xmlChildList.get(idx);
			if(xmlChild != null)
			{
				name = xmlChild.getName();
				if("Status".compareTo(name) == 0)
				{
					if(!parseStatus(xmlChild))
					{
						return null;
					}
				}
				else if("Sync".compareTo(name) == 0)
				{
					if(!parseSync(xmlChild))
					{
						return null;
					}
					// sentCommand records that the server issued a command needing an answer; at
					// stage 35, a message without one moves the stage to 40.
					sentCommand = true;
				}
				else if("Alert".compareTo(name) == 0)
				{
					if(!parseAlert(xmlChild))
					{
						return null;
					}
					sentCommand = true;
				}
				else if("Get".compareTo(name) == 0)
				{
					if(!parseGet(xmlChild))
					{
						return null;
					}
					sentGet = true;
					sentCommand = true;
				}
				else if("Put".compareTo(name) == 0)
				{
					if(!parsePut(xmlChild))
					{
						return null;
					}
					sentCommand = true;
				}
				else if("Final".compareTo(name) == 0)
				{
					if(!parseFinal(xmlChild))
					{
						return null;
					}
				}
				else if("Atomic".compareTo(name) == 0);
				else if("Copy".compareTo(name) == 0);
				else if("Exec".compareTo(name) == 0);
				else if("Map".compareTo(name) == 0);
				else if("Results".compareTo(name) == 0);
				else if("Search".compareTo(name) == 0);
				else if("Sequence".compareTo(name) == 0);
				else if("Add".compareTo(name) == 0);
				else if("Move".compareTo(name) == 0);
				else if("Replace".compareTo(name) == 0);
				else if("Delete".compareTo(name) == 0);
				else
				{
					LorriTorLog.logWarn("SYNCML", "ParseAndBuildSyncBody");
				}
			}
		}
		xmlRet = new XmlElement();
		xmlRet.setName("SyncBody");
		// The reply body is ordered as follows: queued Status elements, Results if a Get came, the
		// anchor Alert, the 222 Alert, our Sync, and Final, each added only as the stage requires.
		xmlRet.addChildren(responses);
		if(sentGet)
		{
			xmlResults = buildResults();
			if(xmlResults == null)
			{
				return null;
			}
			xmlRet.appendChild(xmlResults);
			// The kept DataStore serves one Results only.
			devInfElement = null;
		}
		responses.clear();
		// While the stage is 10 (an Alert seen and no Sync yet), reply with our anchors and move
		// to 20. For example, a header (5) plus an Alert (10) gives an anchor Alert and stage 20;
		// a Sync in the same body would already have raised the stage to 25, so no anchor Alert is
		// sent.
		if(state.getResultCode() == 10)
		{
			xmlAnchorAlert = buildAnchorAlert();
			state.setResultCode(20);
			xmlRet.appendChild(xmlAnchorAlert);
		}
		finished = state.getParam("Final");
		if(state.getResultCode() == 25)
		{
			// At stage 25 without Final, the server's Sync is still arriving, so Alert 222 asks
			// for the next message.
			if((finished == null) || (finished.length() < 1))
			{
				xmlRet.appendChild(buildAlert());
			}
		}	
		// Stage 27 means the server's Sync is complete, so we send our own Sync; buildSync then
		// sets stage 35. For example, Sync and Final in one message go 25, 27, 30, 35.
		if(state.getResultCode() == 27)
		{
			state.setResultCode(30);
			xmlRet.appendChild(buildSync());
		}
		// At stage 35, a message with no Sync, Alert, Get or Put ends the exchange at stage 40.
		if((state.getResultCode() == 35) && !sentCommand)
		{
			state.setResultCode(40);
		}
		// The Final param is set by parseFinal and compared ignoring case.
		if(forceFinal || ((finished != null) && finished.equalsIgnoreCase("true")))
		{
			xmlRet.addNamedChild("Final");
		}
		return xmlRet;
	}
	
	/**
	 * Parses and builds CTCap (Content Type Capability) element which is an
	 * optional part of the DataStore element.
	 * 
	 * @param ctcapList
	 * @return list of CTCap elements, or null on error.
	 */
	protected ArrayList parseCTCap(ArrayList ctcapList)
	{
		XmlElement		ctcap, xmlRet;
		XmlElement		ctType, verCT, fieldLevel;
		ArrayList		properties;
		ArrayList		propertyList;
		ArrayList		ret = null;
		ArrayList		xmlRetCTCapList = null;
		
		// Each CTCap needs CTType, VerCT and at least one Property. On any error the method
		// returns null, because xmlRetCTCapList is assigned only after the loop; it is also null
		// when no entry is non-null.
		for(int idx = 0, cnt = ctcapList.size(); idx < cnt; idx++)
		{
			ctcap = (XmlElement) ctcapList.get(idx);
			if(ctcap != null)
			{
				ctType = ctcap.findChild("CTType");
				verCT = ctcap.findChild("VerCT");
				properties = ctcap.findChildren("Property");
				if((ctType == null) || (verCT == null) || (properties == null))
				{
					LorriTorLog.logWarn("CTCap", "<!ELEMENT CTCap (CTType, VerCT, FieldLevel?, Property+)>");
					return xmlRetCTCapList;
				}
				xmlRet = new XmlElement("CTCap");
				xmlRet.addChild("CTType", ctType.getText());
				xmlRet.addChild("VerCT", verCT.getText());
				fieldLevel = ctcap.findChild("FieldLevel");
				if(fieldLevel != null)
					xmlRet.addNamedChild("FieldLevel");
				if((propertyList = SyncMLParser.this.parsePropertyList(properties)) == null)
				{
					LorriTorLog.logWarn("ParseCTCat", "xmlRetProtertyList == null");
					return xmlRetCTCapList;
				}
				xmlRet.addChildren(propertyList);
				if(ret == null)
					ret = new ArrayList();
				ret.add(xmlRet);
			}
		}
		xmlRetCTCapList = ret;
		return xmlRetCTCapList;
	}

	/**
	 * Builds a Sync element. The signature of this element is
	 * <br>(CmdID, (Target, Source)?, 
	 * <br>NumberOfChanges?, Meta?, Cred?, 
	 * <br>(Add | Atomic | Copy | Delete | Replace | Sequence | SyncCap)?)+
	 * 
	 * @return Sync element.
	 */
	protected XmlElement buildSync()
	{
		XmlElement	xmlRet;
		XmlElement	xmlTarget, xmlSource;	
		xmlRet = new XmlElement("Sync");
		xmlRet.addChild("CmdID", Integer.toString(nextCmdId++));
		if(state.supportsContacts())
		{
			// NumberOfChanges is always 0 and is sent only while supportsContacts is on, which
			// parseDevInf sets from SupportNumberOfChanges.
			xmlRet.addChild("NumberOfChanges", "0");
		}
		if(state.isInProgress())
		{
			// A MaxObjSize received in the server's Alert or Sync Meta is echoed back.
			xmlRet.addNamedChild("Meta").addChild("MaxObjSize", Integer.toString(state.getMaxObjSize())).addAttribute("xmlns", "syncml:metinf");
		}
		xmlTarget = xmlRet.addNamedChild("Target");
		xmlSource = xmlRet.addNamedChild("Source");
		// Server and device IDs come from the server's Alert item: its Source is our Target, and
		// its Target is our Source.
		xmlTarget.addChild("LocURI", state.getServerId());
		xmlSource.addChild("LocURI", state.getDeviceId());
		// Stage 35 means our Sync has been sent.
		state.setResultCode(35);
		return xmlRet;
	}

	/**
	 * Parses a Sync element received from the server.
	 * 
	 * @param xmlSync - the Sync element received from the server.
	 * @return true if ok.
	 */
	protected boolean parseSync(XmlElement xmlSync)
	{
		LorriTorLog.logDebug(tag, "ParseSync in");
		boolean		success = false;
		XmlElement	xmlCmdID, xmlMeta, xmlStatus, xmlTarget, xmlTarget_LocURI,
			xmlSource, xmlSource_LocURI, xmlNumberOfChanges, xmlMaxObjSize;
		XmlElement	xmlChild;
		ArrayList	xmlChildList;
		xmlCmdID = xmlSync.findChild("CmdID");
		// Without a CmdID the Sync fails. A LocURI missing from a Target or Source that is present
		// also fails it, before the Status is queued.
		if(xmlCmdID != null)
		{
			xmlStatus = new XmlElement("Status");
			xmlStatus.addChild("CmdID", Integer.toString(nextCmdId++));
			xmlStatus.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
			xmlStatus.addChild("CmdRef", xmlCmdID.getText());
			xmlStatus.addChild("Cmd", "Sync");
			xmlStatus.addChild("Data", "200");
			xmlTarget = xmlSync.findChild("Target");
			if(xmlTarget != null)
			{
				if((xmlTarget_LocURI = xmlTarget.findChild("LocURI")) == null)
				{
					return success;
				}
				xmlStatus.addChild("TargetRef", xmlTarget_LocURI.getText());
			}
			xmlSource = xmlSync.findChild("Source");
			if(xmlSource != null)
			{
				if((xmlSource_LocURI = xmlSource.findChild("LocURI")) == null)
				{
					return success;
				}
				xmlStatus.addChild("SourceRef", xmlSource_LocURI.getText());
			}
			// The Status is queued before the child commands run, so it precedes theirs and has
			// the lower CmdID.
			responses.add(xmlStatus);
			xmlNumberOfChanges = xmlSync.findChild("NumberOfChanges");
			// NumberOfChanges is used only once supportsContacts is already on, and its text must
			// parse as an integer.
			if(state.supportsContacts() && (xmlNumberOfChanges != null))
			{
				session.setRequiredCount(Integer.parseInt(xmlNumberOfChanges.getText()));
				state.setSupportsContacts(true);
			}
			xmlMeta = xmlSync.findChild("Meta");
			if(xmlMeta != null)
			{
				if((xmlMaxObjSize = xmlMeta.findChild("MaxObjSize")) != null)
				{
					// MaxObjSize must parse as an integer; the in-progress flag makes buildSync
					// echo it.
					state.setMaxObjSize(Integer.parseInt(xmlMaxObjSize.getText()));
					state.setInProgress(true);
				}
			}
			xmlChildList = xmlSync.getChildren();
			if(xmlChildList != null)
			{
				// Add, Replace and Delete are applied. Atomic, Copy, Move and Sequence, and
				// non-command children such as CmdID or Target, pass without effect. Any failing
				// child fails the whole Sync.
				for(int idx = 0, cnt = xmlChildList.size(); idx < cnt; idx++)
				{
					xmlChild = (XmlElement) xmlChildList.get(idx);
					if(xmlChild != null)
					{
						if("Add".compareTo(xmlChild.getName()) == 0)
						{
							if(!parseAdd(xmlChild))
							{
								LorriTorLog.logWarn("ParseSync", "ParseAdd");
								return success;
							}
						}
						else if("Replace".compareTo(xmlChild.getName()) == 0)
						{
							if(!parseReplace(xmlChild))
							{
								LorriTorLog.logWarn("ParseSync", "ParseReplace");
								return success;
							}
						}
						else if("Delete".compareTo(xmlChild.getName()) == 0)
						{
							if(!parseDelete(xmlChild))
							{
								LorriTorLog.logWarn("ParseSync", "ParseDelete");
								return success;
							}
						}
						else if("Atomic".compareTo(xmlChild.getName()) == 0);
						else if("Copy".compareTo(xmlChild.getName()) == 0);
						else if("Move".compareTo(xmlChild.getName()) == 0);
						else if("Sequence".compareTo(xmlChild.getName()) == 0);
					}
				}
			}
			// Stage 25 means server changes are arriving; it is never lowered if already higher.
			if(state.getResultCode() < 25)
			{
				state.setResultCode(25);
			}
			success = true;
		}
		return success;
	}

	/**
	 * Builds an Alert element as part of the SyncBody element. The signature is
	 * <br>(CmdID, Data, Item*)+
	 * 
	 * @return the Alert element to be sent to the server.
	 */
	protected XmlElement buildAlert()
	{
		XmlElement	xmlAlert;
		XmlElement	xmlItem, xmlSource;
		String		lastLocUri;
		xmlAlert = new XmlElement("Alert");
		xmlAlert.addChild("CmdID", Integer.toString(nextCmdId++));
		// Data 222 asks the server for the next message.
		xmlAlert.addChild("Data", "222");
		// If the storage reports a non-empty last LocURI, it is sent as the Item Source; otherwise
		// the Alert has no Item.
		if(((lastLocUri = session.getLastLocUri()) != null) && (lastLocUri.length() > 0))
		{
			xmlItem = xmlAlert.addNamedChild("Item");
			xmlSource = xmlItem.addNamedChild("Source");
			xmlSource.addChild("LocURI", lastLocUri);
		}
		return xmlAlert;
	}

	/**
	 * Parses an Add command to add an object to the device.
	 * 
	 * @param xmlAdd
	 * @return true if succesful.
	 */
	protected boolean parseAdd(XmlElement xmlAdd)
	{
		boolean		success = false;
		boolean		moreData = false;
		XmlElement	xmlMetaType;
		XmlElement	xmlStatus, xmlSourceParent, xmlSource, xmlData, xmlSource_LocURI, 
			xmlSourceParent_LocURI, xmlCmdID, xmlItem, xmlMeta;
		String		dataCoding;
		String		parentId = null;
		String		dataType = null;
		String		sourceLocURI = null;
		xmlCmdID = xmlAdd.findChild("CmdID");
		xmlItem = xmlAdd.findChild("Item");
		// CmdID and Item are required, and only the first Item is read.
		if((xmlCmdID != null) && (xmlItem != null))
		{
			xmlStatus = new XmlElement("Status");
			xmlStatus.addChild("CmdID", Integer.toString(nextCmdId++));
			xmlStatus.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
			xmlStatus.addChild("CmdRef", xmlCmdID.getText());
			xmlStatus.addChild("Cmd", "Add");
			// The Meta Type, if present, is passed to the storage as the item's data type.
			if(((xmlMeta = xmlItem.findChild("Meta")) != null) &&
				((xmlMetaType = xmlMeta.findChild("Type")) != null))
			{
				dataType = xmlMetaType.getText();
			}
			xmlSource = xmlItem.findChild("Source");
			if(xmlSource != null)
			{
				if((xmlSource_LocURI = xmlSource.findChild("LocURI")) == null)
					return false;
				sourceLocURI = xmlSource_LocURI.getText();
				xmlStatus.addChild("SourceRef", sourceLocURI);
			}
			xmlSourceParent = xmlItem.findChild("SourceParent");
			if(xmlSourceParent != null)
			{
				if((xmlSourceParent_LocURI = xmlSourceParent.findChild("LocURI")) == null)
					return false;
				parentId = xmlSourceParent_LocURI.getText();
			}
			// MoreData marks a partial chunk, which is answered with Status 213 and moreData true;
			// a complete item gets 201.
			if(xmlItem.findChild("MoreData") != null)
			{
				xmlStatus.addChild("Data", "213");
				moreData = true;
			}
			else
				xmlStatus.addChild("Data", "201");
			if((xmlData = xmlItem.findChild("Data")) != null)
			{
				String data = xmlData.getText();
				boolean binhex = false;
				// Only coding="binhex" sets the flag; any other value, or no attribute, leaves it
				// false.
				if(((dataCoding = xmlData.getAttribute("coding")) != null) && 
						"binhex".compareTo(dataCoding) == 0)
				{
					binhex = true;
				}
				// Operation 1 is Add. Without a Data child the storage is not called, but the
				// Status is still queued.
				session.onDataReceived(dataType, 1, data, sourceLocURI, parentId, 
						moreData, binhex);
			}
			responses.add(xmlStatus);
			success = true;
		}
		return success;
	}

	/**
	 * Builds an Alert request to the server. Signature of this element is
	 * <br>(CmdID, Data, Item?)
	 * <br>
	 * <br>The item carries the target and source URIs and the sync anchors.
	 * 
	 * @return the Alert element to be send to the server.
	 */
	protected XmlElement buildAnchorAlert()
	{
		XmlElement	xmlRet;
		XmlElement	xmlItem, xmlSource, xmlTarget, xmlMeta, xmlAnchor;
		boolean		initAlert;
		String		value;
		xmlRet = new XmlElement("Alert");
		xmlRet.addChild("CmdID", Integer.toString(nextCmdId++));
		// Data 201, with our device as Source and the server as Target.
		xmlRet.addChild("Data", "201");
		xmlItem = xmlRet.addNamedChild("Item");
		xmlTarget = xmlItem.addNamedChild("Target");
		xmlSource = xmlItem.addNamedChild("Source");
		xmlTarget.addChild("LocURI", state.getServerId());
		xmlSource.addChild("LocURI", state.getDeviceId());
		xmlMeta = xmlItem.addNamedChild("Meta");
		xmlAnchor = xmlMeta.addNamedChild("Anchor");
		xmlAnchor.addAttribute("xmlns", "syncml:metinf");
		// The short form is chosen when getServerUri returns "true" in any case, and then only
		// Next is sent. Otherwise Next and Last are sent, plus a Meta Type taken from
		// getSessionId. Anchor values are always 0.
		initAlert = ((value = state.getServerUri()) != null) && (value.compareToIgnoreCase("true") == 0);
		if(initAlert)
		{
			xmlAnchor.addChild("Next", "0");
		}
		else
		{
			xmlAnchor.addChild("Next", "0");
			xmlAnchor.addChild("Last", "0");
			xmlMeta.addChild("Type", state.getSessionId()).addAttribute("xmlns", "syncml:metinf");
		}
		return xmlRet;
	} 

	/**
	 * Parses a Delete command to delete an object from the device.
	 * 
	 * @param xmlDelete
	 * @return true if success.
	 */
	protected boolean parseDelete(XmlElement xmlDelete)
	{
		boolean		success = false;
		XmlElement	xmlCmdID, xmlStatus, xmlItem, xmlSource_LocURI,
			xmlSourceParent, xmlSource, xmlSourceParent_LocURI, xmlMeta, xmlMetaType;
		String		parentId = null;
		String		dataType = null;
		String		sourceLocURI = null;
		xmlCmdID = xmlDelete.findChild("CmdID");
		xmlItem = xmlDelete.findChild("Item");
		// Delete always answers 201, even when there is no Source.
		if((xmlCmdID != null) && (xmlItem != null))
		{
			xmlStatus = new XmlElement("Status");
			xmlStatus.addChild("CmdID", Integer.toString(nextCmdId++));
			xmlStatus.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
			xmlStatus.addChild("CmdRef", xmlCmdID.getText());
			xmlStatus.addChild("Cmd", "Delete");
			xmlStatus.addChild("Data", "201");
			xmlSource = xmlItem.findChild("Source");
			if(xmlSource != null)
			{
				if((xmlSource_LocURI = xmlSource.findChild("LocURI")) == null)
					return success;
				sourceLocURI = xmlSource_LocURI.getText();
				xmlStatus.addChild("SourceRef", sourceLocURI);
			}
			xmlSourceParent = xmlItem.findChild("SourceParent");
			if(xmlSourceParent != null)
			{
				if((xmlSourceParent_LocURI = xmlSourceParent.findChild("LocURI")) == null)
					return success;
				parentId = xmlSourceParent_LocURI.getText();
			}
			if(((xmlMeta = xmlItem.findChild("Meta")) != null) &&
				((xmlMetaType = xmlMeta.findChild("Type")) != null))
			{
				dataType = xmlMetaType.getText();
			}
			// Operation 2 is Delete; no data is passed, and the chunk and binhex flags are false.
			session.onDataReceived(dataType, 2, null, sourceLocURI, parentId, false, false);
			responses.add(xmlStatus);
			success = true;
		}
		return success;
	}

	/**
	 * Builds a Results element to upload the device capabilities to the server.
	 * Signature is (CmdID?, (MsgRef, CmdRef)?, (MsgRef, CmdRef, Meta, Item*)+)
	 * 
	 * @return Results element, or null if no DevInf element can be built.
	 */
	protected XmlElement buildResults()
	{
		XmlElement	xmlRet = null;
		XmlElement	xmlItem, xmlMetaType, xmlMeta, xmlItem_Source, xmlItem_Data;
		String		devInf, devInfType;
		// CmdRef is the CmdID recorded by parseGet, and the Item Source names the DevInf URI that
		// the Get targeted.
		xmlRet = new XmlElement("Results");
		xmlRet.addChild("CmdID", Integer.toString(nextCmdId++));
		xmlRet.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
		xmlRet.addChild("CmdRef", cmdRef);
		devInf = state.getParam("DevInf");
		devInfType = state.getParam("DevInfContentType");
		if(devInfType != null)
		{
			xmlMeta = xmlRet.addNamedChild("Meta");
			xmlMetaType = xmlMeta.addChild("Type", devInfType);
			xmlMetaType.addAttribute("xmlns", "syncml:metinf");
		}
		xmlItem = xmlRet.addNamedChild("Item");
		xmlItem_Source = xmlItem.addNamedChild("Source");
		xmlItem_Data = xmlItem.addNamedChild("Data");
		if(devInf != null)
		{
			xmlItem_Source.addChild("LocURI", devInf);
		}
		// If no DevInf can be built, the whole Results is dropped, which makes parseSyncBody fail
		// the message.
		if((xmlItem = buildDevInf()) == null)
		{
			xmlRet = null;
		}
		else
		{
			xmlItem_Data.appendChild(xmlItem);
		}
		return xmlRet;
	}

	/**
	 * Parses a Replace command to change an object on the device.
	 * 
	 * @param xmlReplace
	 * @return true if succesful.
	 */
	protected boolean parseReplace(XmlElement xmlReplace)
	{
		boolean		success = false;
		boolean		moreData = false;
		XmlElement	xmlMetaType;
		XmlElement	xmlMeta, xmlCmdID, xmlItem, xmlSourceParent_LocURI,
			xmlSource_LocURI, xmlSourceParent, xmlSource, xmlData, xmlStatus;
		String		dataCoding;
		String		parentId = null;
		String		dataType = null;
		String		sourceLocURI = null;
		xmlCmdID = xmlReplace.findChild("CmdID");
		xmlItem = xmlReplace.findChild("Item");
		if((xmlCmdID != null) && (xmlItem != null))
		{
			xmlStatus = new XmlElement("Status");
			xmlStatus.addChild("CmdID", Integer.toString(nextCmdId++));
			xmlStatus.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
			xmlStatus.addChild("CmdRef", xmlCmdID.getText());
			xmlStatus.addChild("Cmd", "Replace");
			xmlSource = xmlItem.findChild("Source");
			if(xmlSource != null)
			{
				if((xmlSource_LocURI = xmlSource.findChild("LocURI")) == null)
					return success;
				sourceLocURI = xmlSource_LocURI.getText();
				xmlStatus.addChild("SourceRef", sourceLocURI);
			}
			xmlSourceParent = xmlItem.findChild("SourceParent");
			if(xmlSourceParent != null)
			{
				if((xmlSourceParent_LocURI = xmlSourceParent.findChild("LocURI")) == null)
					return success;
				parentId = xmlSourceParent_LocURI.getText();
			}
			
			// Same chunk handling as parseAdd: 213 when MoreData is present, 201 otherwise.
			if(xmlItem.findChild("MoreData") != null)
			{
				xmlStatus.addChild("Data", "213");
				moreData = true;
			}
			else
				xmlStatus.addChild("Data", "201");
			if(((xmlMeta = xmlItem.findChild("Meta")) != null) &&
				((xmlMetaType = xmlMeta.findChild("Type")) != null))
			{
				dataType = xmlMetaType.getText();
			}
			if((xmlData = xmlItem.findChild("Data")) != null)
			{
				String data = xmlData.getText();
				boolean binhex = false;
				if(((dataCoding = xmlData.getAttribute("coding")) != null) && 
						"binhex".compareTo(dataCoding) == 0)
				{
					binhex = true;
				}
				// Operation 3 is Replace.
				session.onDataReceived(dataType, 3, data, sourceLocURI, parentId, 
						moreData, binhex);
			}
			responses.add(xmlStatus);
			success = true;
		}
		return success;
	}

	/**
	 * Builds a DevInf element to be sent to the server as part of the Results command.
	 * 
	 * @return the DevInf element.
	 */
	protected XmlElement buildDevInf()
	{
		XmlElement	xmlRet = null;	
		String		devInf;
		devInf = state.getParam("DevInf");
		// Requires both a non-empty DevInf param recorded by parseGet and a DataStore kept from a
		// server Put.
		if((devInf == null) || (devInf.length() < 1) || (devInfElement == null))
		{
			return null;
		}
		xmlRet = new XmlElement("DevInf");
		xmlRet.addAttribute("xmlns", "syncml:devinf");
		xmlRet.addChild("VerDTD", state.getDtdVersion());
		// Fixed identity values; DevID reuses the target URI recorded from the first accepted
		// header.
		xmlRet.addChild("Man", "Examplesoft");
		xmlRet.addChild("Mod", "2.0");
		xmlRet.addChild("FwV", "2.0");
		xmlRet.addChild("SwV", "2.0");
		xmlRet.addChild("HwV", "2.0");
		xmlRet.addChild("DevID", state.getTargetUri());
		xmlRet.addChild("DevTyp", "server");
		// These capability flags mirror the ones parseDevInf read from the server's DevInf.
		if(state.supportsEvents())
		{
			xmlRet.addNamedChild("SupportLargeObjs");
		}
		if(state.supportsContacts())
		{
			xmlRet.addNamedChild("SupportNumberOfChanges");
		}
		if(state.isEnabled())
		{
			xmlRet.addNamedChild("UTC");
		}
		xmlRet.appendChild(devInfElement);
		return xmlRet;
	}

	/**
	 * Parses a Status element received from the server. A status code that does
	 * not start with 2 is kept as the last error.
	 * 
	 * @param xmlStatus - Status element returned by the server.
	 * @return true if no error.
	 */
	protected boolean parseStatus(XmlElement xmlStatus)
	{
		XmlElement	xmlCmdID, xmlMsgRef, xmlCmdRef, xmlCmd, xmlData;
		boolean	success = false;
		xmlCmdID = xmlStatus.findChild("CmdID");
		xmlMsgRef = xmlStatus.findChild("MsgRef");
		xmlCmdRef = xmlStatus.findChild("CmdRef");
		xmlCmd = xmlStatus.findChild("Cmd");
		xmlData = xmlStatus.findChild("Data");
		
		// Any missing child or an empty Data fails the Status without recording an error.
		if((xmlCmdID == null) || (xmlMsgRef == null) || (xmlCmdRef == null) || (xmlCmd == null) ||
				(xmlData == null) || (xmlData.getText().length() < 1))
		{
			/* Required child elements are missing */
		}
		else if(xmlData.getText().charAt(0) != '2')
		{
			lastError = xmlData.getText();
		}
		else
		{
			success = true;
		}
		return success;
	}

	/**
	 * Records the Final tag and advances the result code once the sync is complete.
	 * 
	 * @param xmlFinal
	 * @return always true.
	 */
	protected boolean parseFinal(XmlElement xmlFinal)
	{
		// Recorded so parseSyncBody adds Final and skips the 222 Alert.
		state.putParam("Final", "true");
		
		// Stage 25 becomes 27 here unless number-of-changes support is on and the storage is not
		// yet ready, in which case the stage stays at 25.
		if(state.getResultCode() == 25)
		{
			if(state.supportsContacts())
			{
				/* Only finished once the session storage is ready */
				if(session.isReady())
				{
					state.setResultCode(27);
				}
			}
			else
			{
				state.setResultCode(27);
			}
		}
		return true;
	}

	/**
	 * Parses the Get element to determine if wants our capabilities.
	 * 
	 * @param xmlGet
	 * @return true if success.
	 */
	protected boolean parseGet(XmlElement xmlGet)
	{
		XmlElement	xmlCmdID, xmlItem, xmlMeta, xmlItem_Target, xmlItem_Target_LocURI,
				xmlType;
		boolean	success = false;
		xmlCmdID = xmlGet.findChild("CmdID");
		xmlItem = xmlGet.findChild("Item");
		
		if((xmlCmdID != null) && (xmlItem != null))
		{
			// The CmdID is saved for the Results CmdRef; no Status is queued for a Get.
			cmdRef = xmlCmdID.getText();
			if((xmlItem_Target = xmlItem.findChild("Target")) != null)
			{
				if((xmlItem_Target_LocURI = xmlItem_Target.findChild("LocURI")) == null)
					return success;
				// The Target LocURI becomes the DevInf param that buildResults and buildDevInf
				// require.
				state.putParam("DevInf", xmlItem_Target_LocURI.getText());
			}
			// The content type is read from the Get's own Meta, not from the Item's Meta.
			if((xmlMeta = xmlGet.findChild("Meta")) != null)
			{
				if((xmlType = xmlMeta.findChild("Type")) != null)
					state.putParam("DevInfContentType", xmlType.getText());
			}
			success = true;
		}
		return success;
	}
	
	/**
	 * Parses the Put element received from the server.
	 * 
	 * @param xmlPut
	 * @return true if ok.
	 */
	protected boolean parsePut(XmlElement xmlPut)
	{
		XmlElement	xmlCmdID, xmlStatus, xmlItem, xmlSource, xmlData, xmlDevInf, xmlSource_LocURI;
		boolean		success = false;
		xmlCmdID = xmlPut.findChild("CmdID");
		xmlItem = xmlPut.findChild("Item");
		if((xmlCmdID != null) && (xmlItem != null))
		{
			xmlStatus = new XmlElement("Status");
			xmlStatus.addChild("CmdID", Integer.toString(nextCmdId++));
			xmlStatus.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
			xmlStatus.addChild("CmdRef", xmlCmdID.getText());
			xmlStatus.addChild("Cmd", "Put");
			// A Put is answered with 200 once any DevInf inside it has parsed.
			xmlStatus.addChild("Data", "200");
			xmlSource = xmlItem.findChild("Source");
			if(xmlSource != null)
			{
				if((xmlSource_LocURI = xmlSource.findChild("LocURI")) == null)
					return success;
				xmlStatus.addChild("SourceRef", xmlSource_LocURI.getText());
			}
			xmlData = xmlItem.findChild("Data");
			if(xmlData != null)
			{
				// A DevInf that fails to parse fails the Put before its Status is queued; Data
				// without a DevInf is accepted.
				if(((xmlDevInf = xmlData.findChild("DevInf")) != null) &&
					!parseDevInf(xmlDevInf))
				{
					return success;
				}
			}
			responses.add(xmlStatus);
			success = true;
		}
		return success;
	}
	
	/**
	 * Parses the DevInf element.
	 * 
	 * @param xmlDevInf
	 * @return true if ok
	 */
	protected boolean parseDevInf(XmlElement xmlDevInf)
	{
		XmlElement	xmlDataStore;
		boolean	success = false;
		xmlDevInf.findChild("VerDTD");
		xmlDevInf.findChild("Man");
		xmlDevInf.findChild("Mod");
		xmlDevInf.findChild("FwV");
		xmlDevInf.findChild("SwV");
		xmlDevInf.findChild("HwV");
		xmlDevInf.findChild("DevID");
		xmlDevInf.findChild("DevTyp");
		xmlDataStore = xmlDevInf.findChild("DataStore");
		// Each flag is set from this DevInf, overwriting any earlier value.
		if(xmlDevInf.findChild("SupportLargeObjs") != null)
			state.setSupportsEvents(true);
		else
			state.setSupportsEvents(false);
		if(xmlDevInf.findChild("SupportNumberOfChanges") != null)
			state.setSupportsContacts(true);
		else
			state.setSupportsContacts(false);
		if(xmlDevInf.findChild("UTC") != null)
			state.setEnabled(true);
		else
			state.setEnabled(false);

		// Without a DataStore, the element kept earlier is left as it is and the Put still
		// succeeds.
		if(xmlDataStore != null)
		{
			devInfElement = parseDataStore(xmlDataStore);
			if(devInfElement == null)
				return success;
		}
		success = true;
		return success;
	}
	
	/**
	 * Parses the DataStore element received from the server and builds our DataStore
	 * element that will be part of the DevInf document that is uploaded to the server.
	 * 
	 * @param xmlDataStore
	 * @return DataStore element
	 */
	protected XmlElement parseDataStore(XmlElement xmlDataStore)
	{
		boolean		hasRxElement = false, hasTxElement = false;
		XmlElement	ret = null;
		XmlElement	xmlRxPref, xmlTxPref, xmlSyncCap, xmlRet,
				xmlDataStore_MaxGUIDSize,
				xmlRx, xmlRx_CTType, xmlRx_VerCT, xmlRet_Rx,
				xmlTx, xmlTx_CTType, xmlTx_VerCT, xmlRet_Tx,
				xmlRxPref_CTType, xmlRxPref_VerCT, xmlRet_RxPref,
				xmlTxPref_CTType, xmlTxPref_VerCT, xmlRet_TxPref,
				xmlDSMem, xmlSyncType, xmlRetElem;
		ArrayList	xmlPref;
		ArrayList	xmlLocNameList;
		ArrayList	ctcapList;
		xmlDataStore.findChild("SourceRef");
		xmlRxPref = xmlDataStore.findChild("Rx-Pref");
		xmlTxPref = xmlDataStore.findChild("Tx-Pref");
		ctcapList = xmlDataStore.findChildren("CTCap");
		xmlSyncCap = xmlDataStore.findChild("SyncCap");
		xmlRet = new XmlElement("DataStore");
		// SourceRef is our device ID, taken from the server's Alert, not the server's own
		// SourceRef.
		xmlRet.addChild("SourceRef", state.getDeviceId());

		xmlDataStore_MaxGUIDSize = xmlDataStore.findChild("MaxGUIDSize");
		if(xmlDataStore_MaxGUIDSize != null)
		{
			xmlRet.addChild("MaxGUIDSize", xmlDataStore_MaxGUIDSize.getText());
		}
		xmlLocNameList = xmlDataStore.findChildren("Rx");
		if(xmlLocNameList != null)
		{
			// Each Rx needs CTType and VerCT; if either is missing, the whole DataStore is null.
			for(int idx = 0, cnt = xmlLocNameList.size(); idx < cnt; idx++)
			{
				xmlRx = (XmlElement) xmlLocNameList.get(idx);
				if(xmlRx != null)
				{
					xmlRet_Rx = xmlRet.addNamedChild("Rx");
					xmlRx_CTType = xmlRx.findChild("CTType");
					xmlRx_VerCT = xmlRx.findChild("VerCT");
					if((xmlRx_CTType == null) || (xmlRx_VerCT == null))
					{
						LorriTorLog.logWarn("ParseAndBuildDataStore", "(xmlRx_CTType == null) || (xmlRx_VerCT == null)");
						return ret;
					}
					xmlRet_Rx.addChild("CTType", xmlRx_CTType.getText());
					xmlRet_Rx.addChild("VerCT", xmlRx_VerCT.getText());
					hasRxElement = true;
				}
			}
		}
		
		xmlLocNameList = xmlDataStore.findChildren("Tx");
		if(xmlLocNameList != null)
		{
			// Same rule for each Tx: a missing CTType or VerCT makes the whole DataStore null.
			for(int idx = 0, cnt = xmlLocNameList.size(); idx < cnt; idx++)
			{
				xmlTx = (XmlElement) xmlLocNameList.get(idx);
				if(xmlTx != null)
				{
					xmlRet_Tx = xmlRet.addNamedChild("Tx");
					xmlTx_CTType = xmlTx.findChild("CTType");
					xmlTx_VerCT = xmlTx.findChild("VerCT");
					if((xmlTx_CTType == null) || (xmlTx_VerCT == null))
					{
						LorriTorLog.logWarn("ParseAndBuildDataStore", "(xmlTx_CTType == null) || (xmlTx_VerCT == null)");
						return ret;
					}
					xmlRet_Tx.addChild("CTType", xmlTx_CTType.getText());
					xmlRet_Tx.addChild("VerCT", xmlTx_VerCT.getText());
					hasTxElement = true;
				}
			}
		}
		if(xmlRxPref != null)
		{
			xmlRet_RxPref = xmlRet.addNamedChild("Rx-Pref");
			xmlRxPref_CTType = xmlRxPref.findChild("CTType");
			xmlRxPref_VerCT = xmlRxPref.findChild("VerCT");
			if((xmlRxPref_CTType == null) || (xmlRxPref_VerCT == null))
			{
				LorriTorLog.logWarn("DataStore", "<!ELEMENT Rx-Pref (CTType, VerCT)>");
				return ret;
			}
			xmlRet_RxPref.addChild("CTType", xmlRxPref_CTType.getText());
			xmlRet_RxPref.addChild("VerCT", xmlRxPref_VerCT.getText());
			// With an Rx-Pref but no Rx, the preferred type is also sent as an Rx.
			if(!hasRxElement)
			{
				xmlRet_Rx = xmlRet.addNamedChild("Rx");
				xmlRet_Rx.addChild("CTType", xmlRxPref_CTType.getText());
				xmlRet_Rx.addChild("VerCT", xmlRxPref_VerCT.getText());
			}
		}
		if(xmlTxPref != null)
		{
			xmlRet_TxPref = xmlRet.addNamedChild("Tx-Pref");
			xmlTxPref_CTType = xmlTxPref.findChild("CTType");
			xmlTxPref_VerCT = xmlTxPref.findChild("VerCT");
			if((xmlTxPref_CTType == null) || (xmlTxPref_VerCT == null))
			{
				LorriTorLog.logWarn("DataStore", "<!ELEMENT Tx-Pref (CTType, VerCT)>");
				return ret;
			}
			xmlRet_TxPref.addChild("CTType", xmlTxPref_CTType.getText());
			xmlRet_TxPref.addChild("VerCT", xmlTxPref_VerCT.getText());
			// With a Tx-Pref but no Tx, the preferred type is also sent as a Tx.
			if(!hasTxElement)
			{
				xmlRet_Tx = xmlRet.addNamedChild("Tx");
				xmlRet_Tx.addChild("CTType", xmlTxPref_CTType.getText());
				xmlRet_Tx.addChild("VerCT", xmlTxPref_VerCT.getText());
			}
		}
		// CTCap is built only when enabled, and an error in it fails the whole DataStore.
		if(includeCTCap && (ctcapList != null))
		{
			if((ctcapList = parseCTCap(ctcapList)) == null)
				return ret;
			xmlRet.addChildren(ctcapList);
		}
		
		if((xmlDSMem = xmlDataStore.findChild("DSMem")) != null)
		{
			if((xmlRetElem = parseDSMem(xmlDSMem)) == null)
				return ret;
			xmlRet.appendChild(xmlRetElem);
		}
		if(xmlDataStore.findChild("SupportHierarchicalSync") != null)
			xmlRet.addNamedChild("SupportHierarchicalSync");
		xmlRetElem = new XmlElement("SyncCap");
		// A SyncCap with at least one SyncType is required. Without one, the DataStore, and with
		// it the DevInf, is rejected.
		if((xmlSyncCap == null) || ((xmlPref = xmlSyncCap.findChildren("SyncType")) == null))
		{
			return null;
		}
		// Each SyncType text is copied unchanged; for example, server SyncTypes 1 and 2 give a
		// SyncCap holding 1 and 2.
		for(int idx = 0, cnt = xmlPref.size(); idx < cnt; idx++)
		{
			xmlSyncType = (XmlElement) xmlPref.get(idx);
			if(xmlSyncType != null)
			{
				xmlRetElem.addChild("SyncType", xmlSyncType.getText());
			}
		}
		xmlRet.appendChild(xmlRetElem);
		return xmlRet;
	}
	
	/**
	 * Parses a DSMem element and constructs an appropriate DSMem element that
	 * should get returned to the server.
	 * 
	 * @param uri
	 * @return Our DSMem element
	 */
	protected XmlElement parseDSMem(XmlElement uri)
	{
		XmlElement	xmlDSMem, xmlMaxMem, xmlMaxID;	
		// SharedMem, MaxMem and MaxID are copied when present; the returned element is never null.
		xmlDSMem = new XmlElement("DSMem");
		if(uri.findChild("SharedMem") != null)
			xmlDSMem.addNamedChild("SharedMem");
		if((xmlMaxMem = uri.findChild("MaxMem")) != null)
			xmlDSMem.addChild("MaxMem", xmlMaxMem.getText());
		if((xmlMaxID = uri.findChild("MaxID")) != null)
			xmlDSMem.addChild("MaxID", xmlMaxID.getText());
		return xmlDSMem;
	}

	/**
	 * Parses the Alert element received from the server, records the target and source
	 * URIs and queues a Status response carrying the configured status code.
	 * 
	 * @param xmlAlert
	 * @return true if success.
	 */
	protected boolean parseAlert(XmlElement xmlAlert)
	{
		XmlElement	xmlAlert_CmdID, xmlStatus, xmlAlert_Data, xmlAlert_Item,
			xmlAlert_Item_Target, xmlAlert_Item_Target_LocURI, xmlAlert_Item_Source,
			xmlAlert_Item_Source_LocURI, xmlAlert_Item_Meta, xmlAlert_Item_Meta_Anchor,
			xmlAlert_Item_Meta_Anchor_Next, xmlAlert_Item_Meta_MaxObjSize, xmlMeta;
		boolean	success = false;
		xmlAlert_CmdID = xmlAlert.findChild("CmdID");
		// Only CmdID is required; Data and Item are optional.
		if(xmlAlert_CmdID != null)
		{
			xmlStatus = new XmlElement("Status");
			xmlStatus.addChild("CmdID", Integer.toString(nextCmdId++));
			xmlStatus.addChild("MsgRef", Integer.toString(state.getMsgCounter()));
			xmlStatus.addChild("CmdRef", xmlAlert_CmdID.getText());
			xmlStatus.addChild("Cmd", "Alert");
			xmlStatus.addChild("Data", statusCode);
			if((xmlAlert_Data = xmlAlert.findChild("Data")) != null)
			{
				// The Alert's Data is stored as the Alert param.
				state.putParam("Alert", xmlAlert_Data.getText());
			}
			if((xmlAlert_Item = xmlAlert.findChild("Item")) != null)
			{
				if((xmlAlert_Item_Target = xmlAlert_Item.findChild("Target")) != null)
				{
					if((xmlAlert_Item_Target_LocURI = xmlAlert_Item_Target.findChild("LocURI")) == null)
						return success;
					// The Item Target becomes our device ID and the Item Source the server ID;
					// both are used later by the Sync, the anchor Alert and the DataStore.
					state.setDeviceId(xmlAlert_Item_Target_LocURI.getText());
					xmlStatus.addChild("TargetRef", xmlAlert_Item_Target_LocURI.getText());
				}
				if((xmlAlert_Item_Source = xmlAlert_Item.findChild("Source")) != null)
				{
					if((xmlAlert_Item_Source_LocURI = xmlAlert_Item_Source.findChild("LocURI")) == null)
						return success;
					state.setServerId(xmlAlert_Item_Source_LocURI.getText());
					xmlStatus.addChild("SourceRef", xmlAlert_Item_Source_LocURI.getText());
				}
				if((xmlAlert_Item_Meta = xmlAlert_Item.findChild("Meta")) != null)
				{
					if((xmlAlert_Item_Meta_Anchor = xmlAlert_Item_Meta.findChild("Anchor")) != null)
					{
						// An Anchor must have Next, and its value is echoed back in the Status
						// Item Data.
						if((xmlAlert_Item_Meta_Anchor_Next = xmlAlert_Item_Meta_Anchor.findChild("Next")) == null)
							return success;
						xmlMeta = xmlStatus.addNamedChild("Item");
						xmlMeta = xmlMeta.addNamedChild("Data").addNamedChild("Anchor");
						xmlMeta.addAttribute("xmlns", "syncml:metinf");
						xmlMeta.addChild("Next", xmlAlert_Item_Meta_Anchor_Next.getText());
					}
					if((xmlAlert_Item_Meta_MaxObjSize = xmlAlert_Item_Meta.findChild("MaxObjSize")) != null)
					{
						// MaxObjSize must parse as an integer and is later echoed by buildSync.
						state.setMaxObjSize(Integer.parseInt(xmlAlert_Item_Meta_MaxObjSize.getText()));
						state.setInProgress(true);
					}
				}
			}
			responses.add(xmlStatus);
			// Stage 10 lets parseSyncBody answer with our anchors.
			if(state.getResultCode() < 10)
			{
				state.setResultCode(10);
			}
			success = true;
		}
		return success;
	}
}
