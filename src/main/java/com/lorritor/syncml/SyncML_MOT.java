/*
 * Drives one side of a SyncML exchange carried over OBEX. It builds and parses the OBEX connect,
 * put, get and disconnect packets, and turns incoming WBXML SyncML into a WBXML reply through a
 * SrvParser. setActivity and then setPolicy must run first: setPolicy reads the named policy into
 * the fields here and pushes it into the parser and the connect package. Outgoing objects are
 * split into chunks sized from the connect package's maximum, and incoming bodies collect in
 * m_Buffer until getResult joins them. m_ObexPkg and m_bObexFinished are shared by the put and get
 * loops, so the two must not interleave.
 */
package com.lorritor.syncml;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.lorritor.obex.OBEX_CON_PKG;
import com.lorritor.obex.OBEX_HEADER_D;
import com.lorritor.obex.OBEX_HEADER_W;
import com.lorritor.obex.OBEX_PKG;
import com.lorritor.wbxml.Convert;
import com.lorritor.wbxml.ConvertXML;
import com.lorritor.xml.BinaryText;
import com.lorritor.xmlbuild.XmlDoc;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncML_MOT
{
	/**
	 * Both activity and policy must be non-null before getConnectResponseStream or ParseSyncML
	 * produce anything; each returns null otherwise.
	 */
	protected Context activity = null;
	protected String policy = null;
	/**
	 * Policy defaults. setPolicy overwrites only the values its config names, and it can only
	 * clear the support flags, so a second setPolicy call on the same object keeps any earlier
	 * value the new policy does not mention.
	 */
	protected String category = "motorola";
	protected String version = "1.1";
	protected boolean support_more_data = true;
	protected boolean support_number_of_change = true;
	protected int max_pkg_size = 2048;
	protected int max_obj_size = 1048576;
	protected String content = "text/v-card";
	protected boolean include_ctcap = false;
	
	protected String sync_ml_guid = "00001103-0000-1000-8000-00805f9b34fb";
	/**
	 * Sizes the OBEX connect package through setMaxPkgSizeForce. It is separate from max_pkg_size,
	 * which goes to the SyncML parser as its message size.
	 */
	protected int max_obex_pkg_size = 2048;
	
	protected String obex_connect_target = "SYNCML-SYNC";
	protected boolean support_max_pkg_size = true;
	protected boolean support_max_obj_size = true;
	
	/**
	 * Passed to the parser by setPolicy.
	 */
	protected String alert_status = "200";
	/**
	 * The object the put loop is sending and the offset of its next unsent byte; initGetPutObject
	 * sets both.
	 */
	protected byte[] objToPut = null;
	protected int objToPutIndex = 0;
	
	protected String syncml_format = "";
	
	public String getPolicy() {
		return policy;
	}
	/**
	 * Only forwards the model number to the parser's parameter object; no field here keeps it.
	 */
	public void setModelInfo(int iModel) {
		syncmlParser.getParameter().setCurModel(iModel);
	}

	/**
	 * SyncML_SAM's constructor replaces the parser and both OBEX packages, and setPolicy
	 * configures whichever parser is current.
	 */
	protected SrvParser syncmlParser= new SrvParser();
	protected OBEX_CON_PKG m_ObexConPkg= new OBEX_CON_PKG();
	protected OBEX_PKG m_ObexPkg=new OBEX_PKG();
	
	/**
	 * Set once the current put or get has sent or received its last packet; callers read it
	 * through IsObexFinished.
	 */
	protected boolean m_bObexFinished=false;
	protected boolean m_bSyncMLFinished=false;
	/**
	 * Body chunks from get replies, kept in arrival order until getResult joins them.
	 */
	protected ArrayList<byte[]> m_Buffer=new ArrayList<byte[]>();
	/**
	 * The last parsed response code. The connect, disconnect and get handlers set it on every
	 * parse; the put handler sets it only on a successful one.
	 */
	protected byte m_nObexErrCode = 0;
	
	/**
	 * Builds the connect packet from fresh headers, a connection id of 1 and the configured target
	 * bytes.
	 */
	public byte[] getConnectResponseStream() {
		byte[] ret = null;

		if(activity != null && policy != null)
		{
			// Drops the headers from any earlier call so they are not sent twice.
			this.m_ObexConPkg.freeHeader();
			m_ObexConPkg.setCommand((byte) 32);
			OBEX_HEADER_D conid = new OBEX_HEADER_D();
			conid.setValue(1);
			// 0xCB: connection id header
			this.m_ObexConPkg.addHeader((byte) -53, conid.getValue());
			// getBytes encodes with the platform default charset.
			byte[] csTarget = obex_connect_target.getBytes();
			// 0x4A: target header
			this.m_ObexConPkg.addHeader((byte) 74, csTarget);
			ret=m_ObexConPkg.getObexPkgStream(true);
			BinaryText.logBytes("getConnectStream",ret);
		}
		
		return ret;
	}
	
	// Return - false: have error on parse the RespStream
	//          true: success
	public boolean setConnectRequestStream(byte[] RespStream) {
		boolean bRet = false;
		// Null input or anything under 3 bytes returns false before parsing and leaves the stored
		// code unchanged.
		if(RespStream != null && RespStream.length >= 3){
			BinaryText.logBytes("setConnectResponseStream",RespStream);
			bRet=this.m_ObexConPkg.setObexRequestPkgStream(RespStream);
			// The code is recorded even when parsing failed.
			m_nObexErrCode = this.m_ObexConPkg.getCommand();
		}
		return bRet;
	}
	
	/**
	 * The disconnect request carries only the command and no headers, and it needs no setPolicy.
	 */
	public byte[] getDisconnectStream() {		
		this.m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte) 32);		
		byte[] ret=m_ObexPkg.getObexPkgStream(0, true);		
		BinaryText.logBytes("setDisconnectResponseStream", ret);
		return ret;
	}
	// Return - false: have error on parse the RespStream
	//          true: success
	public boolean setDisconnectResponseStream(byte[] RespStream) {
		
		boolean bRet = false;
		if(RespStream != null && RespStream.length >= 3){
			BinaryText.logBytes("setDisconnectResponseStream",RespStream);
			bRet=this.m_ObexPkg.setObexRequestPkgStream(RespStream, 0);
			m_nObexErrCode = this.m_ObexPkg.getCommand();
			// Only the code -127 counts as a good disconnect reply; any other code turns a parsed
			// packet into false.
			if (m_nObexErrCode != -127) bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Must run before getPutObjectStream, which reads objToPut from objToPutIndex onward.
	 */
	public void initGetPutObject(byte[] objToPut) {
		this.m_bObexFinished=false;
		this.objToPut = objToPut;
		this.objToPutIndex = 0;
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte) 16);
	}
	/**
	 * Callers call this repeatedly until IsObexFinished is true, sending each packet and passing
	 * each reply to setPutObjectRespStream.
	 */
	public byte[] getPutObjectStream() {
		byte[] ret=null;
		// Headers are dropped first so that getSize below measures the bare packet.
		m_ObexPkg.freeHeader();
		// This is the packet size with no headers. The rest of the negotiated maximum, less the
		// 3-byte body header (id plus two-byte length), is the room for one body chunk. For example,
		// a maximum of 2048 and a base size of 3 leave 2042 bytes per chunk, so a 5000-byte object
		// goes out as 2042, 2042, then 916.
		int nLen = m_ObexPkg.getSize();
		int nMaxPkgLen = this.m_ObexConPkg.getMaxPkgSize();
		int nFreeLen = nMaxPkgLen - nLen - 3;
		// If there is no room for even one byte, the method returns null and leaves the offset as
		// it was.
		if(nFreeLen < 1){
			return ret;
		}
		// These are the bytes still unsent. When there are none, the branch below still sends an
		// empty end-of-body chunk and marks the put finished, so every call after the last chunk
		// produces another empty final packet.
		nLen = this.objToPut.length - this.objToPutIndex;
		if(nFreeLen >= nLen){
			// the rest fits: send it as the end-of-body header
			this.m_bObexFinished = true;
			byte[] obj = new byte[nLen];
			System.arraycopy(this.objToPut, this.objToPutIndex, obj, 0, nLen);
			this.objToPutIndex += nLen;
			m_ObexPkg.addHeader((byte) 73, obj);
			m_ObexPkg.setCommand((byte) 32);
			
		}else{
			byte[] obj = new byte[nFreeLen];
			System.arraycopy(this.objToPut, this.objToPutIndex, obj, 0, nFreeLen);
			this.objToPutIndex += nFreeLen;
			this.m_bObexFinished = false;
			m_ObexPkg.addHeader((byte) 72, obj);
			m_ObexPkg.setCommand((byte) 16);
		}		
		ret=m_ObexPkg.getObexPkgStream(0, true);		
		BinaryText.logBytes("getPutObjectStream", ret);
		return ret;
	}
	// Return - false: have error on parse the RespStream
	//          true:  success
	public boolean setPutObjectRespStream(byte[] RespStream) {
		boolean bRet = false;//error.
		if(RespStream != null && RespStream.length >= 3)
		{
			BinaryText.logBytes("setPutObjectRespStream",RespStream);
			bRet=this.m_ObexPkg.setObexRequestPkgStream(RespStream, 0);
			// Unlike the other handlers, this one keeps the code only when parsing succeeded.
			if (bRet) this.m_nObexErrCode = this.m_ObexPkg.getCommand();
		}
		return bRet;
	}
	
	public boolean IsSyncMLFinished()
	{//judge whether there is still syncml data needs to be sent.
		// True only when the parser's app status equals 40.
		return (syncmlParser.getParameter().getAppStatus() == 40) ? true : false;
	}
	
	/**
	 * After this, getGetObjectStream sends the first request with the caller's command and no
	 * headers.
	 */
	public boolean initGetObject() {
		this.m_bObexFinished=false;
		this.m_Buffer.clear();
		this.m_ObexPkg.freeHeader();
		return true;
	}
	
	public boolean IsObexFinished(){return this.m_bObexFinished;}
	/**
	 * Sends whatever headers the last response handler left in m_ObexPkg, under the given command.
	 */
	public byte[] getGetObjectStream(byte cmd) {
		this.m_ObexPkg.setCommand(cmd);
		byte[] ret=m_ObexPkg.getObexPkgStream(0, true);
		BinaryText.logBytes("getGetObjectStream", ret);
		return ret;
	}
	// Return - false: parse RespStream error
	//          true:  success
	public boolean setGetObjectResponseStream(byte[] RespStream) {
		// Parses one get reply, buffers its body and prepares the next request. It returns false
		// for short input, a failed parse or an unexpected code.
		boolean bRet = false;//error
		if(RespStream != null && RespStream.length >= 3){
			BinaryText.logBytes("setGetObjectResponseStream",RespStream);
			bRet=this.m_ObexPkg.setObexRequestPkgStream(RespStream, 0);
			this.m_nObexErrCode = this.m_ObexPkg.getCommand();
			
			if(bRet){//valid
				// The code is a byte, so the 0x80 test holds for every negative code, and any such
				// code ends the transfer. Otherwise, low seven bits of 2 mean more data is coming;
				// any other code is printed and fails without its body being buffered.
				if((this.m_nObexErrCode&0x80) == 0x80){// Response success
					this.m_bObexFinished = true;
				}else if((this.m_nObexErrCode&0x7f) == 0x02){// continue
					this.m_bObexFinished = false;
				}else{
					System.err.print(this.m_nObexErrCode);
					return false;//error!
				}
				
				// Add to buffer
				OBEX_HEADER_W body = (OBEX_HEADER_W)this.m_ObexPkg.getHeader((byte) 72);
				// Both body and end-of-body payloads are taken, so a chunk is kept whichever
				// header the reply uses.
				if(body != null)
					this.m_Buffer.add(body.getValue());
				OBEX_HEADER_W dbody = (OBEX_HEADER_W)this.m_ObexPkg.getHeader((byte) 73);
				if(dbody != null)
					this.m_Buffer.add(dbody.getValue());
				// End add to buffer
				
				if(this.m_bObexFinished == false){
					// While more data is expected, the next request uses command 16; after the
					// last reply it uses 32. In both cases it carries the connection id.
					this.m_ObexPkg.freeHeader();
					this.m_ObexPkg.setCommand((byte) 16);
					// The cast assumes m_ObexConPkg still holds a connection id header, as
					// getConnectResponseStream left it.
					OBEX_HEADER_D conid = (OBEX_HEADER_D)this.m_ObexConPkg.getHeader((byte) -53);
					this.m_ObexPkg.addHeader((byte) -53, conid.getValue());
				}else{
					this.m_ObexPkg.freeHeader();
					this.m_ObexPkg.setCommand((byte) 32);
					OBEX_HEADER_D conid = (OBEX_HEADER_D)this.m_ObexConPkg.getHeader((byte) -53);
					this.m_ObexPkg.addHeader((byte) -53, conid.getValue());
				}
				bRet = true;
			}			
		}
		return bRet;
	}	
	/**
	 * Sizes the result in a first pass, then copies the chunks in order; chunks of 2042 and 500
	 * bytes give a 2542-byte array. An empty buffer yields a zero-length array. Clearing the
	 * buffer means a second call returns nothing new.
	 */
	public byte[] getResult(){
		int nLen = 0, nCount;
		int i;
		nCount = this.m_Buffer.size();
		for(i=0; i < nCount; i++){
			nLen += this.m_Buffer.get(i).length;
		}
		byte[] ret = new byte[nLen];
		nLen=0;
		for(i=0; i < nCount; i++){
			System.arraycopy(this.m_Buffer.get(i), 0, ret, nLen, this.m_Buffer.get(i).length);
			nLen += this.m_Buffer.get(i).length;
		}
		this.m_Buffer.clear();
		return ret;
	}
	
	// Return - null: have error on parse the wbxml
	//          others: success
	public byte[] ParseSyncML(byte[] wbxml) {
		// Runs three stages: WBXML to XmlDoc, the parser's reply document, then back to WBXML. An
		// unset activity or policy, or null from any stage, gives null.
		byte[] bs = null;
		XmlDoc xmlDocSync,xmlDocRes;
		
		if(activity != null && policy != null){
			xmlDocSync = Convert.ConvertWBXML2XmlDoc(wbxml);
			if(xmlDocSync != null){
				xmlDocRes = syncmlParser.ParseAndBuildSyncMLDoc(xmlDocSync);
				if(xmlDocRes != null){
					bs = Convert.ConvertXmlDoc2WBXML(xmlDocRes);
				}
			}
		}
		
		return bs;		
	}

	public void setActivity(Context activity) {
		this.activity = activity;
	}

	/**
	 * These getters report the policy values, which hold their defaults until setPolicy overrides
	 * them.
	 */
	public String getCategory() {
		return category;
	}

	public String getVersion() {
		return version;
	}

	public boolean isSupport_more_data() {
		return support_more_data;
	}

	public boolean isSupport_number_of_change() {
		return support_number_of_change;
	}

	public int getMax_pkg_size() {
		return max_pkg_size;
	}

	public int getMax_obj_size() {
		return max_obj_size;
	}

	public String getContent() {
		return content;
	}

	public boolean isInclude_ctcap() {
		return include_ctcap;
	}

	public String getSync_ml_guid() {
		return sync_ml_guid;
	}

	public int getMax_obex_pkg_size() {
		return max_obex_pkg_size;
	}

	public String getObex_connect_target() {
		return obex_connect_target;
	}

	public boolean isSupport_max_pkg_size() {
		return support_max_pkg_size;
	}

	public boolean isSupport_max_obj_size() {
		return support_max_obj_size;
	}
	

	
	/**
	 * Finds the element named by policy under the root of the syncml.config.xml asset and copies
	 * its child elements into the fields. Names match case-insensitively, unknown names are
	 * skipped, and a repeated name keeps its last value. The not_support_ and include_ctcap
	 * elements act by presence alone. Returns false if the policy element is missing or any step
	 * throws, such as with a null activity.
	 */
	public boolean setPolicy(String policy) {
		// Stored before anything is read, so even a failed call leaves policy non-null and lets
		// the stream and parse methods proceed.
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
							this.category = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("version".compareToIgnoreCase(strNodeName) == 0){
							this.version = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("not_support_more_data".compareToIgnoreCase(strNodeName) == 0){
							this.support_more_data = false;
						} else if("not_support_number_of_change".compareToIgnoreCase(strNodeName) == 0){
							this.support_number_of_change = false;
						} else if("not_support_max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
							this.support_max_pkg_size = false;
						} else if("not_support_max_obj_size".compareToIgnoreCase(strNodeName) == 0){
							this.support_max_obj_size = false;
						} else if("max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
							// Non-numeric text throws here, after earlier children were already
							// applied, and leaves the parser and connect package unchanged.
							this.max_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
						} else if("max_obj_size".compareToIgnoreCase(strNodeName) == 0){
							this.max_obj_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
						} else if("content".compareToIgnoreCase(strNodeName) == 0){
							this.content = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("sync_ml_guid".compareToIgnoreCase(strNodeName) == 0){
							this.sync_ml_guid = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("max_obex_pkg_size".compareToIgnoreCase(strNodeName) == 0){
							this.max_obex_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
						} else if("obex_connect_target".compareToIgnoreCase(strNodeName) == 0){
							this.obex_connect_target = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("alert_status".compareToIgnoreCase(strNodeName) == 0){
							this.alert_status = ConvertXML.getXMLNodeValue((Element)cn);
						} else if("include_ctcap".compareToIgnoreCase(strNodeName) == 0){
							this.include_ctcap = true;
						} else if("syncml_format".compareToIgnoreCase(strNodeName) == 0){
							this.syncml_format = ConvertXML.getXMLNodeValue((Element)cn);
						}
					}
				}
				
				// Values reach the parser only after the whole list is read, so the order of the
				// config elements does not matter.
				this.syncmlParser.setIncludeCTCap(this.include_ctcap);
				this.syncmlParser.setAlertStatus(this.alert_status);
				this.syncmlParser.getParameter().setSupportMoreData(this.support_more_data);
				this.syncmlParser.getParameter().setSupportNumberOfChange(this.support_number_of_change);
				this.syncmlParser.getParameter().setMaxMessageSize(this.max_pkg_size);
				this.syncmlParser.getParameter().setMaxObjectSize(this.max_obj_size);
				this.syncmlParser.getParameter().setContentType(this.content);
				this.syncmlParser.getParameter().setSupportMaxMessageSize(this.support_max_pkg_size);
				this.syncmlParser.getParameter().setSupportMaxObjectSize(this.support_max_obj_size);
				// syncml_format is handed to setAuth.
				this.syncmlParser.getParameter().setAuth(this.syncml_format);
		
				
				this.m_ObexConPkg.setMaxPkgSizeForce(this.max_obex_pkg_size);
				m_ObexConPkg.setVersion((byte) 16);
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}finally{
			// The stream is closed on every path, early returns included, and any failure to close
			// is ignored.
			if(is != null){
				try{
					is.close();
				}catch(Exception e){
				}
			}
		}
		return true;
	}
	public void PrintLog(byte[] data){
		BinaryText.logBytes("Data",data);
	}
}
