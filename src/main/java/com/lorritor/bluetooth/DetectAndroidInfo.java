/*
 * Builds and parses OBEX packets to fetch an "x-bt/info" object from a phone and derive a model
 * string from its JSON. Calls must follow the exchange order. First come getConnectPCSuiteStream
 * and setConnectResponseStream, which keeps the Connection ID that later requests reuse. Next come
 * initGetCapabilityObject and then getGetObjectStream and setGetObjectResponseStream in turn until
 * IsObexFinished. Finally getResult feeds setCapabilityObject and GetPhoneModel. m_ObexPkg is
 * rebuilt for each request while m_Buffer collects body chunks across replies; getDisconnectStream
 * closes the session.
 */
package com.lorritor.bluetooth;

import com.lorritor.config.Logger;
import com.lorritor.obex.OBEX_CON_PKG;
import com.lorritor.obex.OBEX_HEADER_D;
import com.lorritor.obex.OBEX_HEADER_W;
import com.lorritor.obex.OBEX_PKG;
import com.lorritor.xmlbuild.XmlCDATA;

import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectAndroidInfo{
	private final String pcsuite_capability_type = "x-bt/info";	
	private String sModel = "";
	
	DetectAndroidInfo(){
	}
	
	public String GetPhoneModel(){
		return sModel;
	}
	
	protected OBEX_CON_PKG  m_ObexConPkg = new OBEX_CON_PKG();
	protected OBEX_PKG      m_ObexPkg    = new OBEX_PKG();
	protected boolean       m_bObexFinished = false;
	protected ArrayList<byte[]> m_Buffer = new ArrayList<byte[]>();
	/**
	 * Response code of the latest parsed reply, final bit included.
	 */
	protected byte          m_nObexErrCode = 0;
	
	public byte[] getConnectPCSuiteStream(){
		m_ObexConPkg.freeHeader();
		m_ObexConPkg.setCommand((byte) 0x80);
		// Connect request (0x80) carrying a Target header (0x46) with a fixed 16-byte value.
		m_ObexConPkg.addHeader((byte) 0x46, new byte[]{(byte) 0x66, (byte) 0x75, (byte) 0x74, (byte) 0x75,
				(byte) 0x72, (byte) 0x65, (byte) 0x64, (byte) 0x69,
				(byte) 0x61, (byte) 0x6c, (byte) 0x2e, (byte) 0x20,
				(byte) 0x6f, (byte) 0x62, (byte) 0x65, (byte) 0x78});       
		byte[] ret = m_ObexConPkg.getObexPkgStream(true);
		XmlCDATA.LogBinData("getConnectStream", ret);
		return ret;
	}

	/**
	 * Needs at least 3 bytes, an opcode plus a 2-byte length; the parsed reply stays in
	 * m_ObexConPkg so its Connection ID header can be copied into later requests.
	 */
	public boolean setConnectResponseStream(byte[] RespStream){
		boolean bRet = false;
		if(RespStream != null && RespStream.length >= 3){
			XmlCDATA.LogBinData("setConnectResponseStream", RespStream);
			bRet = m_ObexConPkg.setObexPkgStream(RespStream);
			m_nObexErrCode = (byte)m_ObexConPkg.getCommand();
		}
		return bRet;
	}

	/**
	 * Valid only after a connect response that carried a Connection ID header, whose value is
	 * copied into the disconnect request.
	 */
	public byte[] getDisconnectStream(){
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte) 0x81);
		OBEX_HEADER_D conid         = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xCB); // Connection ID
		m_ObexPkg.addHeader((byte)0xCB, conid.getValue());
		byte[] ret = m_ObexPkg.getObexPkgStream(0,true);
		XmlCDATA.LogBinData("setDisconnectResponseStream", ret);
		return ret;
	}

	public boolean setDisconnectResponseStream(byte[] RespStream){
		boolean bRet = false;
		if(RespStream != null && RespStream.length >= 3){
			XmlCDATA.LogBinData("setDisconnectResponseStream", RespStream);
			bRet = m_ObexPkg.setObexPkgStream(RespStream,0);
			m_nObexErrCode = (byte)m_ObexPkg.getCommand();
		}
		return bRet;
	}

	/**
	 * Starts a fresh fetch by clearing the finished flag and earlier chunks, then builds the first
	 * GET with Connection ID and Type headers; it always returns true.
	 */
	public boolean initGetCapabilityObject(){
		m_bObexFinished = false;
		m_Buffer.clear();
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte) 0x03);
		OBEX_HEADER_D conid         = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xCB); // Connection ID
		m_ObexPkg.addHeader((byte)0xCB, conid.getValue());
		m_ObexPkg.addHeader((byte)0x42, pcsuite_capability_type.getBytes());  // Type


		return true;
	}

	/**
	 * Bytes 0x00–0x7F map to the same character. Bytes from 0x80 up are sign-extended before the
	 * cast, so 0xC3 becomes U+FFC3.
	 */
	public String Byte2String(byte[] obj)
	{
		StringWriter strRet = new StringWriter();

		for(int i = 0; i < obj.length; i++)		
		{			
			strRet.append((char)obj[i]);		
		}					
		return strRet.toString();
	}

	/**
	 * sModel is cleared first, so a missing or mistyped key, which makes getString or getInt throw
	 * JSONException, leaves it empty. Of the eight fields only transferver decides: 4001 gives
	 * "android" and 4000 gives "".
	 */
	private void setPhoneModel(JSONObject object){
		sModel = "";
		try {
            String sPhoneModel = object.getString("model");  
            String sProduct = object.getString("product");
            String sManufacture = object.getString("manufacture");
            String sDevice = object.getString("device");
            String sBrand = object.getString("brand");
            Integer nVersion = object.getInt("version");
            String sPlatform = object.getString("platform");
            Integer nTransferVer = object.getInt("transferver");
            Logger.pli("DetectAndroidInfo", "model:" + sPhoneModel + " product:" + sProduct + " manufacture:" 
                    + sManufacture + " device:" + sDevice + " brand:" + sBrand + " version:" + nVersion
                    + " platform:" + sPlatform + " dmiver:" + nTransferVer);
            if(nTransferVer > 4000){
            	sModel = "android";
            }           
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Malformed JSON is caught here without calling setPhoneModel, so sModel keeps its previous
	 * value.
	 */
	public boolean setCapabilityObject(byte[] objCapability)	
	{				
		String strXML = Byte2String(objCapability);
		boolean bRet = false;		
		try {
			JSONObject object = new JSONObject(strXML);
			setPhoneModel(object);
		} catch (JSONException e) {
		}		
		return bRet;	
	}

	public boolean IsObexFinished(){
		return m_bObexFinished;
	}

	public byte[] getGetObjectStream(){			
		byte[] ret = m_ObexPkg.getObexPkgStream(0,true);
		XmlCDATA.LogBinData("getGetObjectStream", ret);
		return ret;
	}

	public boolean setGetObjectResponseStream(byte[] RespStream){
		boolean bRet = false;
		if(RespStream != null && RespStream.length >= 3){
			XmlCDATA.LogBinData("setGetObjectResponseStream", RespStream);
			boolean bOk = m_ObexPkg.setObexPkgStream(RespStream,0);
			m_nObexErrCode = (byte)m_ObexPkg.getCommand();
			if(bOk){
				// 0x20: success (last part), 0x10: continue
				if( (m_nObexErrCode&0x7f) ==(byte)(0x20)){
					m_bObexFinished = true;
				}
				else if((m_nObexErrCode&0x7f) ==(byte)(0x10)){
					m_bObexFinished = false;
				}else{
					System.err.print(m_nObexErrCode);
					return bRet;
				}

				// Body and End-of-body values are appended in that order, so getResult joins the
				// chunks in arrival order.
				OBEX_HEADER_W body = (OBEX_HEADER_W)m_ObexPkg.getHeader((byte)0x48); // Body
				if(body!=null)
					m_Buffer.add(body.getValue());
				OBEX_HEADER_W dbody = (OBEX_HEADER_W)m_ObexPkg.getHeader((byte)0x49); // End of body
				if(dbody!=null)
					m_Buffer.add(dbody.getValue());
				// A continuation request is rebuilt with only the Connection ID, so the Type
				// header goes out on the first GET alone.
				if( m_bObexFinished == false ){
					// Send Next GetObject Req
					m_ObexPkg.freeHeader();
					m_ObexPkg.setCommand((byte) 0x03);
					OBEX_HEADER_D conid         = (OBEX_HEADER_D)m_ObexConPkg.getHeader((byte)0xCB); // Connection ID
					m_ObexPkg.addHeader((byte)0xCB, conid.getValue());
				}
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Works in two passes: it sums the chunk lengths, then copies each chunk at a running offset.
	 * For example, chunks of 5 and 3 bytes land at offsets 0 and 5 of an 8-byte array. Clearing
	 * the list makes a second call return an empty array.
	 */
	public byte[] getResult(){
		int nLen = 0,nLen2 = 0;
		int nCount = m_Buffer.size();
		for(int i= 0;i<nCount;i++){
			nLen2 = m_Buffer.get(i).length;
			nLen += nLen2;
		}
		byte[] ret = new byte[nLen];
		nLen = 0;
		for(int i= 0;i<nCount;i++){
			System.arraycopy(m_Buffer.get(i), 0, ret, nLen, m_Buffer.get(i).length);
			nLen +=  m_Buffer.get(i).length;
		}
		m_Buffer.clear();
		return ret;
	}
}
