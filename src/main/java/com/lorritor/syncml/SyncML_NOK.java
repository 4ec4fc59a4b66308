/*
 * Drives one side of a SyncML data sync carried over OBEX: it builds the request packets to send,
 * parses the peer's responses, and hands decoded SyncML to a Parser that builds the reply.
 * setActivity and then setPolicy must run first, because setPolicy loads a named profile from the
 * syncml.config.xml asset into the fields below and pushes it into the parser, and
 * getConnectStream and ParseSyncML return null while activity or policy is null. Every request
 * built after connect copies the 0xcb header that the parsed connect response leaves in
 * m_ObexConPkg, so that response must be parsed first. All other requests share the single
 * m_ObexPkg: an init or get method fills its headers, and the matching set method parses the reply
 * into it. For multi-packet puts and gets, the set method then rebuilds the headers for the next
 * round, and m_bObexFinished tells the caller when to stop, while received body chunks collect in
 * m_Buffer until getResult joins them.
 */
package com.lorritor.syncml;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.lorritor.DMITaskCallback;
import com.lorritor.config.Logger;
import com.lorritor.obex.OBEX_CON_PKG;
import com.lorritor.obex.OBEX_HEADER_D;
import com.lorritor.obex.OBEX_HEADER_W;
import com.lorritor.obex.OBEX_PKG;
import com.lorritor.wbxml.Convert;
import com.lorritor.wbxml.ConvertXML;
import com.lorritor.xml.BinaryText;
import com.lorritor.xmlbuild.XmlDoc;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SyncML_NOK {
	protected Context activity = null;
	/**
	 * Name of the child element of the config root to read; it is stored even when setPolicy
	 * fails, and a null value makes getConnectStream, getConnectPCSuiteStream and ParseSyncML
	 * return null.
	 */
	protected String policy = null;
	
	// setPolicy's own variable.
	protected String category = "nokia";
	/**
	 * These defaults hold until setPolicy finds a same-named element under the chosen policy; an
	 * element that appears twice leaves the last value.
	 */
	protected String version = "1.2";
	protected boolean support_more_data = true;
	protected boolean support_number_of_change = true;
	protected int max_pkg_size = 2048;
	protected int max_obj_size = 1048576;
	protected String content = "text/v-card";
	protected boolean include_ctcap = false;
	/**
	 * Body of the select-service request, either given as hex in the config or rebuilt from the
	 * device serial number by setCapabilityObject, which overwrites the config value.
	 */
	protected byte[] syncml_server_object = null;
	protected String sync_ml_guid = "00000002-0000-1000-8000-0002ee000002";
	protected int sync_ml_channel = 0;
	protected int max_obex_pkg_size = 2048;
	protected String obex_connect_target = "SYNCML-SYNC";
	protected String obex_select_service_type = "application/vnd.syncml.ds.notification";
	protected String obex_content_type = "application/vnd.syncml+wbxml";
	protected String pcsuite_who = "PC Suite";
	protected String pcsuite_capability_type = "x-obex/capability";
	protected byte[] pcsuite_target = null;
	protected String sn = "";
	protected boolean support_max_pkg_size = true;
	protected boolean support_max_obj_size = true;
	protected String alert_status = "200";
	/**
	 * Object being sent by the put loop, with objToPutIndex as the offset of the first byte not
	 * yet packed into a request.
	 */
	protected byte[] objToPut = null;
	protected int objToPutIndex = 0;
	protected String syncml_format = "";
	protected boolean bFinalEleEveryMsg = true;
	
	// CallBack.
	protected DMITaskCallback mCallback = null;
	
	// Variable to save data.
	protected Parser syncmlParser = new Parser();
	/**
	 * Kept for the whole session: its parsed connect response supplies the 0xcb header and the
	 * packet size limit read by every later request.
	 */
	protected OBEX_CON_PKG m_ObexConPkg = new OBEX_CON_PKG();
	/**
	 * Reused for every non-connect request and response, so each builder calls freeHeader first to
	 * drop the previous round's headers.
	 */
	protected OBEX_PKG m_ObexPkg = new OBEX_PKG();
	
	/**
	 * Set when the last put chunk has been packed or a get response carries the last-packet code;
	 * the caller loops until IsObexFinished returns true.
	 */
	protected boolean m_bObexFinished = false;
	protected boolean m_bSyncMLFinished = false;
	
	/**
	 * Body chunks of a multi-packet get, in arrival order; cleared by the get init methods and by
	 * getResult.
	 */
	protected ArrayList<byte[]> m_Buffer = new ArrayList<byte[]>();
	
	/**
	 * Response code of the last parsed OBEX response, stored even when the set method goes on to
	 * return false.
	 */
	protected byte m_nObexErrCode = 0x00;
	
	/**
	 * Passes the same callback into the parser, so it must be set before ParseSyncML if parser
	 * callbacks are wanted.
	 */
	public void SetInterface(DMITaskCallback cb){
		Logger.pld("SyncML_NOK", "SyncML_NOK SetInterface: " + cb);
		
		mCallback = cb;
		syncmlParser.SetInterface(mCallback);
	}
	
	public String getPolicy() {
		return policy;
	}
	
	public String getPcsuite_who(){
		return pcsuite_who;
	}
	
	public byte[] getPcsuite_target(){
		return pcsuite_target;
	}
	
	/**
	 * Target header value is the config string encoded with the platform default charset; returns
	 * null until setActivity and setPolicy have run.
	 */
	public byte[] getConnectStream(){
		byte[] ret = null;
		do{
			if(activity == null || policy == null){
				break;
			}
			m_ObexConPkg.freeHeader();
			m_ObexConPkg.setCommand((byte)0x80);
			byte[] csTarget = obex_connect_target.getBytes();
			m_ObexConPkg.addHeader((byte)0x46, csTarget);
			
			ret = m_ObexConPkg.getObexPkgStream(true);
			BinaryText.logBytes("getConnectStream", ret);
		}while(false);
		return ret;
	}
	
	/**
	 * Same connect request but aimed at the PC Suite service, using pcsuite_target, which stays
	 * null unless the policy has a pcsuite_target element, plus a 0x4A header carrying
	 * pcsuite_who.
	 */
	public byte[] getConnectPCSuiteStream(){
		byte[] ret = null;
		do{
			if(activity == null || policy == null){
				break;
			}
			m_ObexConPkg.freeHeader();
			m_ObexConPkg.setCommand((byte)0x80);
			m_ObexConPkg.addHeader((byte)0x46, pcsuite_target);
			m_ObexConPkg.addHeader((byte)0x4A, pcsuite_who.getBytes());
			
			ret = m_ObexConPkg.getObexPkgStream(true);
			BinaryText.logBytes("getConnectStream", ret);
		}while(false);
		return ret;
	}
	
	/**
	 * Responses shorter than 3 bytes are rejected before parsing; on success the connect package
	 * now holds the peer's headers, including the 0xcb value later requests copy.
	 */
	public boolean setConnectResponseStream(byte[] RespStream){
		boolean ret = false;
		do{
			if(RespStream == null || RespStream.length < 3)
				break;
			BinaryText.logBytes("setConnectResponseStream", RespStream);
			ret = m_ObexConPkg.setObexPkgStream(RespStream);
			m_nObexErrCode = m_ObexConPkg.getCommand();
		}while(false);
		return ret;
	}
	
	/**
	 * Requires a parsed connect response, since the 0xcb header is read from m_ObexConPkg and its
	 * value copied into this request.
	 */
	public byte[] getAbortStream(){
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte)0xff);
		OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
		m_ObexPkg.addHeader((byte)0xcb, conid.getValue());
		byte[] csTarget = obex_connect_target.getBytes();
		m_ObexPkg.addHeader((byte)0x46, csTarget);
				
		byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
		BinaryText.logBytes("getAbortStream", ret);
		return ret;
	}
	
	public boolean setAbortResponseStream(byte[] RespStream){
		boolean bRet = false;
		do{
			if(RespStream == null || RespStream.length < 3)
				break;
			BinaryText.logBytes("setAbortResponseStream", RespStream);
			bRet = m_ObexPkg.setObexPkgStream(RespStream, 0);
			m_nObexErrCode = m_ObexPkg.getCommand();
		}while(false);
		return bRet;
	}
	
	public byte[] getDisconnectStream(){
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte)0x81);
		OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
		m_ObexPkg.addHeader((byte)0xcb, conid.getValue());
		byte[] csTarget = obex_connect_target.getBytes();
		m_ObexPkg.addHeader((byte)0x46, csTarget);
				
		byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
		BinaryText.logBytes("setDisconnectResponseStream", ret);
		return ret;
	}
	
	public boolean setDisconnectResponseStream(byte[] RespStream){
		boolean bRet = false;
		do{
			if(RespStream == null || RespStream.length < 3)
				break;
			BinaryText.logBytes("setDisconnectResponseStream", RespStream);
			bRet = m_ObexPkg.setObexPkgStream(RespStream, 0);
			m_nObexErrCode = m_ObexPkg.getCommand();
		}while(false);
		return bRet;
	}
	
	/**
	 * Sends syncml_server_object as a single final body, preceded by a 0xc3 header carrying its
	 * byte length.
	 */
	public byte[] getSelectServiceStream(){
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte)0x02);
		OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
		m_ObexPkg.addHeader((byte)0xcb, conid.getValue());
		byte[] csType = obex_select_service_type.getBytes();
		m_ObexPkg.addHeader((byte)0x42, csType);
		
		m_ObexPkg.addHeader((byte)0xc3, syncml_server_object.length);
		m_ObexPkg.addHeader((byte)0x49, syncml_server_object);
		
		byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
		BinaryText.logBytes("getSelectServiceStream", ret);
		return ret;
	}
	
	
	public boolean setSelectServiceResponseStream(byte[] RespStream){
		boolean bRet = false;
		do{
			if(RespStream == null || RespStream.length < 3)
				break;
			BinaryText.logBytes("setSelectServiceResponseStream", RespStream);
			bRet = m_ObexPkg.setObexPkgStream(RespStream, 0);
			m_nObexErrCode = m_ObexPkg.getCommand();
		}while(false);
		return bRet;
	}
	
	/**
	 * Resets the cursor and finished flag and builds the fixed headers, including the total length
	 * in a 0xc3 header; getPutObjectStream then appends one body chunk per call.
	 */
	public void initPutObject(byte[] objToPut){
		m_bObexFinished = false;
		this.objToPut = objToPut;
		objToPutIndex = 0;
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte)0x02);
		
		OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
		m_ObexPkg.addHeader((byte)0xcb, conid.getValue());
		
		byte[] csType = obex_content_type.getBytes();
		m_ObexPkg.addHeader((byte)0x42, csType);
		
		m_ObexPkg.addHeader((byte)0xc3, this.objToPut.length);
	}
	
	/**
	 * Packs as much of the remaining object as fits the connect package's size limit. For example,
	 * with a 2048 limit, 60 bytes of headers and 3000 bytes to send, nFreeLen is 1985, so a 0x48
	 * chunk of 1985 bytes goes out; the next call, with 1015 bytes left and more free space, sends
	 * them under 0x49 and sets the finished flag.
	 */
	public byte[] getPutObjectStream(){
		byte[] ret = null;
		byte[] obj = null;
		do{
			int nLen = m_ObexPkg.getSize();
			int nMaxPkgLen = m_ObexConPkg.getMaxPkgSize();
			int nFreeLen = nMaxPkgLen - nLen - 3;	// less the 3-byte body header
			// When the headers alone leave no room for a body, null is returned and the cursor is
			// not moved.
			if(nFreeLen < 1)
				break;
			int nRemainLen = objToPut.length - objToPutIndex;
			if(nFreeLen >= nRemainLen){
				m_bObexFinished = true;
				obj = new byte[nRemainLen];
			    System.arraycopy(objToPut, objToPutIndex, obj, 0, nRemainLen);
			    objToPutIndex += nRemainLen;
			    m_ObexPkg.addHeader((byte)0x49,obj);
			}else{
				obj = new byte[nFreeLen];
			    System.arraycopy(objToPut, objToPutIndex, obj, 0, nFreeLen);
			    objToPutIndex += nFreeLen;
			    m_bObexFinished = false;
			    m_ObexPkg.addHeader((byte)0x48,obj);
			}
			
			// The final-packet flag passed here follows m_bObexFinished, so only the request
			// carrying the last chunk is marked final.
			ret = m_ObexPkg.getObexPkgStream(0, m_bObexFinished);
			BinaryText.logBytes("getPutObjectStream", ret);
		}while(false);
		return ret;
	}
	
	/**
	 * After a successful parse, an unfinished put gets fresh headers for the next chunk without
	 * the 0xc3 length, which only the first request carries; a finished put drops its object.
	 */
	public boolean setPutObjectRespStream(byte[] RespStream){
		boolean bRet = false;
		do{
			if(RespStream == null || RespStream.length < 3)
				break;
			BinaryText.logBytes("setPutObjectRespStream", RespStream);
			bRet = m_ObexPkg.setObexPkgStream(RespStream, 0);
			if(bRet){
				m_nObexErrCode = m_ObexPkg.getCommand();
				if(!m_bObexFinished){
					m_ObexPkg.freeHeader();
					m_ObexPkg.setCommand((byte)0x02);
					
					OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
					m_ObexPkg.addHeader((byte)0xcb, conid.getValue());
					byte[] csType = obex_content_type.getBytes();
					m_ObexPkg.addHeader((byte)0x42, csType);
				}else{
					objToPut = null;
				}
			}
		}while(false);
		return bRet;
	}
	
	public boolean IsSyncMLFinished(){
		// 40 is the parser's final-success application status.
		if(this.syncmlParser.getParameter().getAppStatus() == 40)
			return true;
		else
			return false;
	}
	
	/**
	 * Starts a multi-packet get of the SyncML content type; the buffer is cleared so chunks from
	 * an earlier get are not joined into this one.
	 */
	public boolean initGetObject(){
		m_bObexFinished = false;
		m_Buffer.clear();
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte)0x03);
		
		OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
		m_ObexPkg.addHeader((byte)0xcb, conid.getValue());			
		byte[] csType = obex_content_type.getBytes();
		m_ObexPkg.addHeader((byte)0x42, csType);
		return true;
	}
	
	/**
	 * Same get setup but asks for the capability object and adds the PC Suite 0x4A header; its
	 * joined result is what setCapabilityObject expects.
	 */
	public boolean initGetCapabilityObject(){
		m_bObexFinished = false;
		m_Buffer.clear();
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte)0x03);
		OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
		m_ObexPkg.addHeader((byte)0xcb, conid.getValue());			
		m_ObexPkg.addHeader((byte)0x42, pcsuite_capability_type.getBytes());
		m_ObexPkg.addHeader((byte)0x4A, pcsuite_who.getBytes());
		return true;
	}
	/**
	 * Builds a string with one char per byte by casting each byte, with no charset decoding.
	 */
	public String Byte2String(byte[] obj){
		StringWriter strRet = new StringWriter();
		for(int i = 0; i < obj.length; i++){
			strRet.append((char)obj[i]);
		}
		return strRet.toString();
	}
	// Keep the device-supplied capability XML from pulling in external entities.
	private static void disableExternalEntities(DocumentBuilderFactory factory){
		String[] features = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		// Each feature is set on its own so that a parser rejecting one still gets the others
		// turned off.
		for(String feature : features){
			try{
				factory.setFeature(feature, false);
			}catch(Exception e){
				// Feature not supported by this parser.
			}
		}
	}
	/**
	 * Parses the capability XML, scans the element nodes listed under the root for one named
	 * General (case ignored) that has an SN child with a value, and uses that value as the
	 * argument of String.format on syncml_format. The result is converted to WBXML and stored as
	 * syncml_server_object. Returns true on the first match that converts, and false when no match
	 * converts or parsing throws.
	 */
	public boolean setCapabilityObject(byte[] objCapability){
		String strXML = Byte2String(objCapability);
		do{
			DocumentBuilderFactory DocBldFactory = null;
			DocumentBuilder DocBld = null;
			org.w3c.dom.Document doc = null;
			org.w3c.dom.Element RootElement = null;
			try{
				DocBldFactory = DocumentBuilderFactory.newInstance();
				disableExternalEntities(DocBldFactory);
				DocBld = DocBldFactory.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(strXML));
				doc = DocBld.parse(is);
				RootElement = doc.getDocumentElement();
				ArrayList<Node> nod = ConvertXML.getXMLNode(RootElement, Node.ELEMENT_NODE);
				int nSize = nod.size();
				for(int i = 0; i < nSize; i++){
					Node eleGeneral = (Node)(nod.get(i));
					String strName = eleGeneral.getNodeName();
					if(strName.compareToIgnoreCase("General") == 0){
						Node sn = ConvertXML.getXMLChildNode(eleGeneral, "SN");
						if(sn != null){
							String strSN = ConvertXML.getXMLNodeValue((Element)sn);
							if(strSN != null){
								syncml_server_object = Convert.ConvertXML2WBXML(String.format(this.syncml_format, strSN));
								if(syncml_server_object != null)
									return true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}while(false);
		return false;
	}
	
	public boolean IsObexFinished(){
		return m_bObexFinished;
	}
	
	/**
	 * Sends whatever headers m_ObexPkg holds, either those built by an init method or the reduced
	 * set left by setGetObjectResponseStream.
	 */
	public byte[] getGetObjectStream(){
		byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
		BinaryText.logBytes("getGetObjectStream", ret);
		return ret;
	}
	
	/**
	 * The high bit of the response code is masked off before testing, so 0xA0 and 0x20 both give
	 * 0x20 and mark the last packet, while 0x90 gives 0x10 and means more packets follow; any
	 * other code returns false without buffering a body.
	 */
	public boolean setGetObjectResponseStream(byte[] RespStream){
		boolean bRet = false;
		do{
			if(RespStream == null || RespStream.length < 3)
				break;
			BinaryText.logBytes("setGetObjectResponseStream", RespStream);
		    boolean bParsed = m_ObexPkg.setObexPkgStream(RespStream, 0);
		    // Check the response code.
		    m_nObexErrCode = m_ObexPkg.getCommand();
		    if(!bParsed)
		    	break;
		    if(((m_nObexErrCode & 0x7f) == 0x20) /* 0x20 is the last packet*/ ){
		    	m_bObexFinished = true;
		    }
		    else if((m_nObexErrCode & 0x7f) == 0x10) /* 0x10 is the not last packet*/{
		    	m_bObexFinished = false;
		    }
		    else{
		    	// Any other response code is an error.
	    		System.err.print(m_nObexErrCode);
		    	break;
		    }		    
		    // Both 0x48 and 0x49 bodies are appended, in that order, so a response carrying either
		    // kind contributes its bytes to m_Buffer.
		    OBEX_HEADER_W body = (OBEX_HEADER_W)m_ObexPkg.getHeader((byte)0x48);
		    if(body != null)
		    	m_Buffer.add(body.getValue());
		    OBEX_HEADER_W dbody = (OBEX_HEADER_W)m_ObexPkg.getHeader((byte)0x49);
		    if(dbody != null)
		    	m_Buffer.add(dbody.getValue());
		    // Follow-up get requests carry only the 0xcb header, with no type header.
		    if(!m_bObexFinished){
		    	m_ObexPkg.freeHeader();
		    	m_ObexPkg.setCommand((byte)0x03);
				
		    	OBEX_HEADER_D conid = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xcb);
		    	m_ObexPkg.addHeader((byte)0xcb, conid.getValue());
		    }
		    bRet = true;
		}while(false);
		return bRet;
	}
	
	/**
	 * Joins the buffered chunks in order and empties the buffer; chunks of 3 and 5 bytes give one
	 * 8-byte array, and an empty buffer gives a zero-length array.
	 */
	public byte[] getResult(){
		int nLen = 0;
		int nCount = m_Buffer.size();
		for(int i = 0; i < nCount; i++)
			nLen += ((byte[])(m_Buffer.get(i))).length;
		byte[] ret = new byte[nLen];
		nLen = 0;
		for(int i = 0; i < nCount; i++){
			System.arraycopy((byte[])(m_Buffer.get(i)), 0, ret, nLen, ((byte[])(m_Buffer.get(i))).length);
			nLen += ((byte[])(m_Buffer.get(i))).length;
		}
		m_Buffer.clear();
		return ret;
	}
	
	/**
	 * Keeps incoming items whose data type occurs as a substring of the parser's content type. For
	 * example, with content type text/v-card, an item typed v-card is kept and one typed
	 * text/calendar is dropped; items are also kept whenever either type is null or empty.
	 */
	public ArrayList<Item> getSyncmlResult(){
		ArrayList<Item> objList = this.syncmlParser.getItemStorage().getInItemArray();
		ArrayList<Item> objRet = new ArrayList<Item>();
		String strType = this.syncmlParser.getParameter().getContentType();
		int nCount = objList.size();
		for(int i = 0; i < nCount; i++){
			Item tmp = objList.get(i);
			String strDType = tmp.getDataType();
			if(strType == null || strDType == null || strDType.length() <= 0 || strType.length() <= 0){
				objRet.add(tmp);
			}else{
				if(strType.indexOf(strDType) != -1)
				  objRet.add(tmp);
			}
		}
		return objRet;
	}
	
	/**
	 * Returns the WBXML reply to send, or null when context or policy is missing, when the WBXML
	 * cannot be decoded, or when the parser builds no reply.
	 */
	public byte[] ParseSyncML(byte[] wbxml){
		byte[] ret = null;
		Logger.pld("SyncML_NOK", "ParseSyncML in");
		do{
			if(activity == null || policy == null){
				break;
			}
			
			XmlDoc xmlDoc = Convert.ConvertWBXML2XmlDoc(wbxml);
			if(xmlDoc != null){
				XmlDoc xmlDocRes = this.syncmlParser.ParseAndBuildSyncMLDoc(xmlDoc);
				if(xmlDocRes == null)
					break;
				ret = Convert.ConvertXmlDoc2WBXML(xmlDocRes);
			}
			
		}while(false);
		return ret;
	}

	public void setActivity(Context activity) {
		this.activity = activity;
	}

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
	
	/**
	 * Reads the parser's value, which setPolicy initialises from max_pkg_size.
	 */
	public int getMax_msg_size(){
		return this.syncmlParser.getParameter().getMaxMessageSize();
	}
	
	public void setMax_msg_size(int maxMsgSize){
		this.syncmlParser.getParameter().setMaxMessageSize(maxMsgSize);
	}

	public boolean isInclude_ctcap() {
		return include_ctcap;
	}

	public byte[] getSyncml_server_object() {
		return syncml_server_object;
	}

	public String getSync_ml_guid() {
		return sync_ml_guid;
	}

	public int getSync_ml_channel() {
		return sync_ml_channel;
	}

	public int getMax_obex_pkg_size() {
		return max_obex_pkg_size;
	}

	public String getObex_connect_target() {
		return obex_connect_target;
	}

	public String getObex_select_service_type() {
		return obex_select_service_type;
	}

	public String getObex_content_type() {
		return obex_content_type;
	}

	public boolean isSupport_max_pkg_size() {
		return support_max_pkg_size;
	}

	public boolean isSupport_max_obj_size() {
		return support_max_obj_size;
	}

	/**
	 * Needs setActivity first, because the config is opened through the context's assets, and any
	 * exception, including a bad number in a size element, makes it return false. In that case
	 * fields set before the failure keep their new values, while the parser and connect package
	 * are not updated.
	 */
	public boolean setPolicy(String policy) {
		this.policy = policy;
		
		boolean bRet = false;
		do{
			try{
				Resources theRes = activity.getResources();
				AssetManager am = theRes.getAssets();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputStream is = am.open("syncml.config.xml");
				org.w3c.dom.Document dom;
				try{
					dom = builder.parse(is);
				}finally{
					is.close();
				}
				org.w3c.dom.Element root = dom.getDocumentElement();
				// The policy name is the element name looked up directly under the config root; an
				// unknown name returns false with every field left at its default.
				Node policyNode = ConvertXML.getXMLChildNode(root, policy);
				if(policyNode == null)
					break;

				policyNode = (Element)policyNode;
				
				ArrayList<Node> childList = ConvertXML.getXMLNode((Element)policyNode, Node.ELEMENT_NODE);
				if(childList == null)
					break;
				int nCount = childList.size();
				for(int i = 0; i < nCount; i++){
					Node cn = childList.get(i);
					if(cn == null)
						continue;
					String strNodeName = cn.getNodeName();
					// Names are matched with case ignored, and an element whose name matches none
					// of these branches is skipped.
					if("category".compareToIgnoreCase(strNodeName) == 0){
						category = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("version".compareToIgnoreCase(strNodeName) == 0){
						version = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("not_support_more_data".compareToIgnoreCase(strNodeName) == 0){
						support_more_data = false;
					}else if("not_support_number_of_change".compareToIgnoreCase(strNodeName) == 0){
						support_number_of_change = false;
					}else if("not_support_max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
						support_max_pkg_size = false;
					}else if("not_support_max_obj_size".compareToIgnoreCase(strNodeName) == 0){
						support_max_obj_size = false;
					}else if("max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
						max_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
					}else if("max_obj_size".compareToIgnoreCase(strNodeName) == 0){
						max_obj_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
					}else if("content".compareToIgnoreCase(strNodeName) == 0){
						content = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("syncml_server_object".compareToIgnoreCase(strNodeName) == 0){
						String object = ConvertXML.getXMLNodeValue((Element)cn);
						syncml_server_object = ConvertXML.binHex2byte(object);
					}else if("sync_ml_guid".compareToIgnoreCase(strNodeName) == 0){
						sync_ml_guid = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("sync_ml_channel".compareToIgnoreCase(strNodeName) == 0){
						sync_ml_channel = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
					}else if("max_obex_pkg_size".compareToIgnoreCase(strNodeName) == 0){
						max_obex_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element)cn));
					}else if("obex_connect_target".compareToIgnoreCase(strNodeName) == 0){
						obex_connect_target = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("obex_select_service_type".compareToIgnoreCase(strNodeName) == 0){
						obex_select_service_type = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("obex_content_type".compareToIgnoreCase(strNodeName) == 0){
						obex_content_type = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("alert_status".compareToIgnoreCase(strNodeName) == 0){
						alert_status = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("include_ctcap".compareToIgnoreCase(strNodeName) == 0){
						include_ctcap = true;
					}else if("pcsuite_who".compareToIgnoreCase(strNodeName) == 0){
						pcsuite_who = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("pcsuite_target".compareToIgnoreCase(strNodeName) == 0){
						String object = ConvertXML.getXMLNodeValue((Element)cn);
						pcsuite_target = ConvertXML.binHex2byte(object);
					}else if("pcsuite_capability_type".compareToIgnoreCase(strNodeName) == 0){
						pcsuite_capability_type = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("syncml_format".compareToIgnoreCase(strNodeName) == 0){
						syncml_format = ConvertXML.getXMLNodeValue((Element)cn);
					}else if("final_element_every_msg".compareToIgnoreCase(strNodeName) == 0){
						// Boolean.valueOf yields true only for the text true with case ignored, so
						// any other value turns the final-element flag off.
						bFinalEleEveryMsg = Boolean.valueOf(ConvertXML.getXMLNodeValue((Element)cn));
					}
				}
				
				// set information to syncmlParser.
				this.syncmlParser.setIncludeCTCap(this.include_ctcap);
				// The parser gets its settings only here, after the whole policy has been read, so
				// later elements override earlier ones before anything reaches it.
				this.syncmlParser.setAlertStatus(this.alert_status);
				this.syncmlParser.setFinalEleEveryMsg(this.bFinalEleEveryMsg);
				this.syncmlParser.getParameter().setSupportMoreData(this.support_more_data);
				this.syncmlParser.getParameter().setSupportNumberOfChange(this.support_number_of_change);
				this.syncmlParser.getParameter().setMaxMessageSize(this.max_pkg_size);
				this.syncmlParser.getParameter().setMaxObjectSize(this.max_obj_size);
				this.syncmlParser.getParameter().setContentType(this.content);
				this.syncmlParser.getItemStorage().setContentType(this.content);
				this.syncmlParser.getParameter().setSupportMaxMessageSize(this.support_max_pkg_size);
				this.syncmlParser.getParameter().setSupportMaxObjectSize(this.support_max_obj_size);
				
				// Imposes the configured OBEX packet limit on the connect package, which is where
				// getPutObjectStream reads its limit through getMaxPkgSize.
				m_ObexConPkg.setMaxPkgSizeForce(max_obex_pkg_size);
				m_ObexConPkg.setVersion((byte)0x10);
					
				bRet = true;
			}catch(Exception e){
			}
		}while(false);
		return bRet;
	}	
}
