/*
 * Identifies a remote phone's model over Bluetooth by checking service UUIDs and then talking to
 * the device. HasNokiaService and the HasDMIFuturedial* methods first look in a caller-supplied
 * UUID list. If the UUID is not listed, they try opening the service, and they record the outcome
 * in bHasNokiaUUID and bHasDMIUUID. QueryInfo opens the DUN UUID through the shared bthelper, runs
 * an AT handshake followed by AT+GMM, and pulls the model out with regular expressions. When
 * bHasNokiaUUID is set, it falls back to the OBEX exchange in QueryNokiaInfo. The remote device
 * and handler must be set, by the three-argument constructor or SetBTRemote, before any probe or
 * query, and HasNokiaService must run first for the OBEX fallback to be taken.
 */
package com.lorritor.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.lorritor.config.Logger;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BtQueryManufacturer{

	/**
	 * The Has* methods compare these strings with the advertised list by exact String equality, so
	 * list entries must use this same upper-case form to match without a connection attempt.
	 */
	public static String DUN_UUID_STR     = "00001103-0000-1000-8000-00805F9B34FB";
	public static String OPP_UUID_STR     = "00001105-0000-1000-8000-00805F9B34FB";
	public static String PBAP_PSE_UUID_STR = "0000112F-0000-1000-8000-00805F9B34FB";
	public static String PBAP_PCE_UUID_STR = "0000112E-0000-1000-8000-00805F9B34FB";
	public static String BDCOM_PBAP_UUID_STR = "00001130-0000-1000-8000-00805F9B34FB";
	public static String NOK_UUID_STR     = "00005005-0000-1000-8000-0002EE000001";
	public static String DMI_UUID_STR     = "86DA90F2-B86E-4ACB-B75E-2E46C701D621";
	public static String RIM_UUID_STR     = "26C6163-6B42-6572-7279-44736B746F70";
	
	/**
	 * Shared helper used by QueryInfo and HasDMIFuturedialService; HasNokiaService,
	 * HasDMIFuturedialServiceV6 and QueryNokiaInfo build separate helpers instead.
	 */
	public btcommhelper bthelper = null;

	private final String TAG = "BtQuery";
	
	private BluetoothDevice remoteDevice = null;
	private final int BLUETOOTH_TIMEOUT = 10000;
	private Handler m_handler = null;
	
	/**
	 * Written by the probe methods; QueryInfo and QueryNokiaInfo read bHasNokiaUUID to decide
	 * whether the OBEX query is attempted.
	 */
	public boolean bHasNokiaUUID = false;
	public boolean bHasDMIUUID   = false;
	public Context mContext = null;
	/**
	 * Leaves remoteDevice, m_handler and the reply listener unset, so SetBTRemote must be called
	 * before any probe or query.
	 */
	public BtQueryManufacturer(Context context){
		mContext = context;
		bthelper = new btcommhelper(mContext);
		bHasNokiaUUID = false;
		bHasDMIUUID   = false;
	}

	/**
	 * Same setup as the context-only constructor followed by SetBTRemote.
	 */
	public BtQueryManufacturer(Context context, BluetoothDevice btDevice, Handler handler){
		mContext = context;
		bthelper = new btcommhelper(mContext);
		this.remoteDevice = btDevice;
		
		bthelper.setCommLister(new ICommCallback() 
		{ 
		    // A reply counts as complete once its text holds a whole OK or ERROR result line with
		    // CR LF on both sides; a partial "\r\nOK" without the trailing CR LF is not yet
		    // complete.
		    public boolean checkDataOver(byte[] buf) {
		    	String strRespon = new String(buf);
				int idx = strRespon.indexOf("\r\nOK\r\n");
				if(idx != -1){//found "OK"
					return true;
				}
				idx = strRespon.indexOf("\r\nERROR\r\n");
				if(idx != -1){//found "ERROR"
					return true;
				}  
		    	return false;
		    }
		}); 
		
		Logger.pli(TAG, "Enter SetBTRemote4.");
		m_handler = handler;
		bthelper.setRemoteBTDevice(this.remoteDevice,handler);		
	}
	
	/**
	 * Points the shared helper at a new device and handler and installs the same OK/ERROR
	 * completion check as the three-argument constructor; call it again whenever the target phone
	 * changes.
	 */
	public void SetBTRemote(BluetoothDevice remotedevice, Handler context) {
		Logger.pli(TAG, "Enter SetBTRemote4.");
		this.remoteDevice = remotedevice;
		
		bthelper.setCommLister(new ICommCallback() 
		{ 
		    public boolean checkDataOver(byte[] buf) {
		    	Logger.pli(TAG, "bthelper callback, check data over.");
		    	String strRespon = new String(buf);
				int idx = strRespon.indexOf("\r\nOK\r\n");
				if(idx != -1){//found "OK"
					return true;
				}
				idx = strRespon.indexOf("\r\nERROR\r\n");
				if(idx != -1){//found "ERROR"
					return true;
				}  
		    	return false;
		    }
		}); 
		
		m_handler = context;
		bthelper.setRemoteBTDevice(remotedevice,context);
		Logger.pli(TAG, "Exit SetBTRemote4.");
	}
	
	/**
	 * Checks the advertised list first; otherwise tries opening the Nokia UUID on a throwaway
	 * helper, where a 0 return from Open means success and any Throwable means failure. The helper
	 * is closed in every case before the outcome is stored in bHasNokiaUUID.
	 */
	public boolean HasNokiaService(ArrayList<String> uuidList){
		Logger.pld(TAG, "try nokia uuid");
		boolean bRet = false;
		if(uuidList.contains(NOK_UUID_STR)){
			bRet = true;
		}
		else{
			bRet = false;
			
			UUID nokiid = UUID.fromString(NOK_UUID_STR);
			btcommhelper bluesocket = new btcommhelper(mContext, remoteDevice, m_handler);
			try
			{
				if(bluesocket.Open(nokiid)==0){
					bRet = true;
				}
			}catch(Throwable e){
				
			}finally{
				try{
					bluesocket.close();
				}catch(BluetoothException e){
					e.printStackTrace();
				}
			}
		}
		bHasNokiaUUID = bRet;
		return bRet;
	}
	
	/**
	 * Without the DMI UUID listed, the service is only probed when a PBAP UUID is advertised: a
	 * short OBEX exchange is sent over bthelper, the phone gets 4 seconds, then the DMI UUID is
	 * opened. If neither PBAP UUID is listed, the method returns false and leaves bHasDMIUUID
	 * unchanged.
	 */
	public boolean HasDMIFuturedialService(ArrayList<String> uuidList){
		Logger.pld(TAG, "try Examplesoft uuid");
		boolean bRet = false;
		if(uuidList.contains(DMI_UUID_STR)){
			bHasDMIUUID = true;
			bRet = true;
		}
		else{
			bRet = false;			
			if( uuidList.contains(PBAP_PSE_UUID_STR)||uuidList.contains(BDCOM_PBAP_UUID_STR)){
				Logger.pld(TAG, "try pbap to start bb service.");
				
			    UUID pbapid = UUID.fromString(this.PBAP_PSE_UUID_STR);
			    // When both PBAP UUIDs are listed, the BDCOM one is used.
			    if(uuidList.contains(this.BDCOM_PBAP_UUID_STR)){
			    	pbapid = UUID.fromString(this.BDCOM_PBAP_UUID_STR);
			    }
				try
				{//OBEX connect with PBAP target: 0x80 00 1a 10 00 04 00 46 00 13 79 61 35 f0 f0 c5 11 d8 09 66 08 00 20 0c 9a 66
					byte[] buf1 = {(byte) 0x80, 0x00, 0x1a, 0x10, 0x00, 0x04, 0x00,
					        		0x46, 0x00, 0x13, 
					        		0x79, 0x61, 0x35, (byte) 0xf0, (byte) 0xf0, (byte) 0xc5, 0x11, (byte) 0xd8, 0x09,(byte) 0x66,0x08,
					        		0x00, 0x20, 0x0c, (byte)0x9a, 0x66
					};
					//0x81 00 08
					byte[] buf2 = {(byte) 0x81, 0x00, 0x08};
					// Any exception in this exchange is swallowed and the port closed, so the DMI
					// open below still runs.
					ByteArrayData recvbbdes = new ByteArrayData();
					bthelper.Open(pbapid);
					bthelper.Send(buf1,2000);
					bthelper.recv(recvbbdes, 2000);
					bthelper.Send(buf2,2000);
					bthelper.recv(recvbbdes, 2000);
				}catch(Throwable e){
				}finally{
					try{
						bthelper.close();
					}catch(BluetoothException e){
						e.printStackTrace();
					}
				}
				// give the phone time to start its service
				try{
					Thread.sleep(4000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				Logger.pld(TAG, "try bb uuid.");
				
				UUID dmiid = UUID.fromString(this.DMI_UUID_STR);
				try
				{
					if(bthelper.Open(dmiid)==0){
						bRet = true;
					}
				}catch(Throwable e){
				}finally{
					try{
						bthelper.close();
					}catch(BluetoothException e){
						e.printStackTrace();
					}
				}
				bHasDMIUUID = bRet;
			}
		}
		return bRet;
	}
	
	
	/**
	 * Probes the DMI UUID directly, without the PBAP step, on its own helper: up to three Open
	 * attempts one second apart, e.g. fail, sleep, then success on the second attempt gives true.
	 * An exception from Open stops retrying at once with false.
	 */
	public boolean HasDMIFuturedialServiceV6(ArrayList<String> uuidList){
		Logger.pld(TAG, "HasDMIFuturedialServiceV6, try Examplesoft uuid");
		boolean bRet = false;
		if(uuidList.contains(DMI_UUID_STR)){
			bHasDMIUUID = true;
		}
		UUID dmiid = UUID.fromString(DMI_UUID_STR);
		btcommhelper bluesocketdmi = new btcommhelper(mContext, remoteDevice, m_handler);
        try
        {
            for (int retry = 3; retry > 0; retry--)
            {
                try
                {
                    if (bluesocketdmi.Open(dmiid) == 0)
                    {
                        bRet = true;
                        break;
                    }
                    else
                    {
                        // Closes the failed socket before the next attempt.
                        bluesocketdmi.close();
                        Logger.pld(TAG, "dmi port open failed, retry: " + retry);
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    bRet = false;
                    break;
                }
            }
        }
        finally
        {
            try
            {
                bluesocketdmi.close();
            }
            catch (BluetoothException e)
            {
                e.printStackTrace();
            }
        }
		
		
		// Only the probe result is kept, so a listed DMI UUID whose port cannot be opened still
		// ends with bHasDMIUUID false.
		bHasDMIUUID = bRet;
		Logger.pld(TAG, String.format("HasDMIFuturedialServiceV6, out. bHasDMIUUID:%s", bHasDMIUUID));
		return bRet;
	}
	
	/**
	 * Runs only when bHasNokiaUUID is set and returns "" on any failed step. It connects through
	 * its own helper, sends the connect stream from DetectNokiaObex and requests the capability
	 * object part by part until the exchange reports finished. It then disconnects and asks the
	 * parser for the phone model.
	 */
	public String QueryNokiaInfo() throws ExceptionForUI{
		String strRet = "";
		ByteArrayData arrData = new ByteArrayData();
		if(bHasNokiaUUID){
			ByteArrayData Respone = new ByteArrayData();
			
			btcommhelper btNokiaHelper = new btcommhelper(mContext, remoteDevice, m_handler);
			
			UUID id = UUID.fromString(NOK_UUID_STR);
			btNokiaHelper.setCommLister(new ICommCallback()  
	{  
	    public boolean checkDataOver(byte[] buf) {  
	        // the OBEX packet is complete when its length field matches the received size
	        boolean bRet = true;
	        if(buf.length >= 3){
	        	// Completion is judged by packet length rather than AT text: bytes 1 and 2 form a
	        	// big-endian length, masked to undo sign extension. Example: with buf[1]=0x00 and
	        	// buf[2]=0x1a the packet is complete only when exactly 26 bytes have arrived.
	        	int len = (((int)(buf[1]<<8))&0xff00) | (((int)(buf[2]))&0xff);
	        	if(len==buf.length){
	        		return bRet;
	        	}
	        }
	    	return false;
	    }  
	});
			
			DetectNokiaObex nokiaobex = new DetectNokiaObex();
			try{
				// A nonzero return from OpenPortMultiTime ends the query with an empty result.
				if( 0 != btNokiaHelper.OpenPortMultiTime(id)){
					return strRet;
				}
			}catch(Throwable e){
				e.printStackTrace();
				return strRet;
			}
			try{
			byte[] data = nokiaobex.getConnectPCSuiteStream();
			if( data == null || data.length == 0 ){
				return strRet;
			}
			try{
				if( 0 != btNokiaHelper.Send(data,10000)){
					return strRet;
				}
				 if( 0 != btNokiaHelper.recv(Respone, 10000)){
					 return strRet;
				 }
			}catch(Exception e){
				return strRet;
			}
			
			if( ! nokiaobex.setConnectResponseStream(Respone.buffer)){
				return strRet;
			}
			if((! nokiaobex.initGetCapabilityObject())){
				return strRet;
			}
			// Each pass sends the request nokiaobex currently holds and feeds the reply back; the
			// loop ends by returning "" on an error or by the break after the final part.
			while(true){
				byte[] objStream = nokiaobex.getGetObjectStream();
				if(objStream == null || objStream.length == 0){
					return strRet;
				}
				try{
					if( 0 != btNokiaHelper.Send(objStream,10000)){
						return strRet;
					}
					 if( 0 != btNokiaHelper.recv(arrData, 10000)){
						 return strRet;
					 }
				}catch(Exception e){
					return strRet;
				}
				if(false == nokiaobex.setGetObjectResponseStream(arrData.buffer)){
					return strRet;
				}
				byte[] result;
				byte[] stream;
				try{
					// An unfinished exchange loops to send the follow-up request, and so does an
					// exception while the result or disconnect stream is built.
					if(!nokiaobex.IsObexFinished()){
						continue;
					}
					result = nokiaobex.getResult();
					stream = nokiaobex.getDisconnectStream();
				}catch(Exception e){
					continue;
				}
				try{
					// The disconnect is sent without checking its outcome and is followed by a
					// 3-second pause; errors here are ignored before the capability data is
					// parsed.
					btNokiaHelper.Send(stream,10000);
					Thread.sleep(3000);
				}catch(Exception e){
				}
				if(nokiaobex.setCapabilityObject(result)){
					strRet = nokiaobex.GetPhoneModel();
				}
				break;
			}
			}finally{
			try{
				btNokiaHelper.close();
			}catch(BluetoothException e){
				e.printStackTrace();
			}
			}
		}
		return strRet;
	}

	/**
	 * Re-points bthelper at remoteDevice and m_handler before opening the DUN UUID. A failed open
	 * falls back to QueryNokiaInfo when bHasNokiaUUID is set; otherwise the result is empty.
	 */
	public String QueryInfo() throws ExceptionForUI{	
		String strRet = "";
		ByteArrayData Respone = new ByteArrayData();

		UUID id = UUID.fromString(this.DUN_UUID_STR);

		try{
			bthelper.setRemoteBTDevice(remoteDevice,m_handler);
			if( 0 != bthelper.OpenPortMultiTime(id)){
				Logger.pli(TAG, "open dun failed.");
				if(bHasNokiaUUID){
					strRet = QueryNokiaInfo();
				}
				return strRet;
			}
			Logger.pli(TAG, "open dun ok.");
		}catch(Throwable e){// to avoid Throwable to be thrown out
			e.printStackTrace();
			// QueryNokiaInfo checks bHasNokiaUUID itself. If it yields nothing and the caught
			// error's text names ExceptionForUI, a new ExceptionForUI goes to the caller instead
			// of an empty string.
			strRet = QueryNokiaInfo();
			
			String strMsg = e.toString();   
			if(strMsg == null){
				strMsg = "";
			}
			if(strRet.length() == 0 && strMsg.indexOf("ExceptionForUI") != -1){
				throw new ExceptionForUI();
			}
			return strRet;
		}

		System.out.println("Send1");
		
		try{
			// Two plain AT exchanges come before any setting; their replies are read into Respone
			// but not checked.
			bthelper.Send("AT\r".getBytes(),2000);
			bthelper.recv(Respone, 5000);

			bthelper.Send("AT\r".getBytes(),1000);
			bthelper.recv(Respone, 1000);
			bthelper.recv(Respone, 2000);

			// ATE0V1 turns command echo off and selects verbose result codes. The later reply then
			// holds the model text and an OK line, which the patterns below anchor on.
			int intSend = bthelper.Send("ATE0V1\r".getBytes(),5000);
			if(0 == intSend){
				System.out.println("Recv1");
				bthelper.recv(Respone, 5000);

				if(Respone.buffer != null){
					String strTemp = new String(Respone.buffer);
					Logger.pli(TAG, strTemp);
				}
			}
		}catch(BluetoothException e){
			e.printStackTrace();
			try{
				bthelper.close();
			}catch(Exception ce){
				ce.printStackTrace();
			}
			return strRet;
		}
		System.out.println("Send2");
		
		try{
			int intSend = bthelper.Send("AT+GMM\r".getBytes(),5000);
			if(0 == intSend){
				System.out.println("Recv2");
				try {
					// The 1-second pause before reading gives the phone time to produce the model
					// reply.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bthelper.recv(Respone, 2000); 
				if(Respone.buffer != null){
					String strTemp = new String(Respone.buffer);
					Logger.pli(TAG, strTemp);
				}
			}
		}catch(BluetoothException e){
			e.printStackTrace();
			try{
				bthelper.close();
			}catch(Exception ce){
				ce.printStackTrace();
			}
			return strRet;
		}

		// The port is closed before parsing; a close failure returns an empty result even if a
		// reply arrived.
		try{
			bthelper.close();
		}catch(Exception e){
			e.printStackTrace();
			return strRet;
		}
		
		if(Respone.buffer != null){
			String strTemp = new String(Respone.buffer);
			Logger.pli(TAG, strTemp);
			// A leading bare OK line is cut off, e.g. "\r\nOK\r\n\r\nX100\r\n\r\nOK\r\n" becomes
			// "\r\nX100\r\n\r\nOK\r\n". Without this the generic pattern would return "OK" as the
			// model.
			if(strTemp.indexOf("\r\nOK\r\n") == 0){
				strTemp = strTemp.substring("\r\nOK\r\n".length());
			}
			// "+CGMM: <model> ... OK" reply
			Pattern patternAlcatel = Pattern.compile("(?:\\+CGMM: )(.+?)(?:\r\n)*OK");
			Matcher matcherAlcatel = patternAlcatel.matcher(strTemp);

			// plain or "+GMM:" prefixed model line
			Pattern pattern = Pattern.compile("\r*\n*(?:\\+GMM:)? ?(.+?)\r+\n+");
			Matcher matcher = pattern.matcher(strTemp);

			// "MODEL=<model>" reply
			Pattern patternMoto = Pattern.compile(".+\"MODEL=(.+?)\"");
			Matcher matcherMoto = patternMoto.matcher(strTemp);

			// The specific patterns are tried first because the generic one matches nearly any CR
			// LF-terminated line. "+CGMM: X100\r\nOK" gives X100 here, text such as "+GMM:
			// \"MODEL=X100\"" gives X100 in the next branch, and "\r\nX100\r\n" falls to the
			// generic pattern.
			if( matcherAlcatel.find()){
				strRet = matcherAlcatel.group(1);
			}
			else if(matcherMoto.find()){
				MatchResult matchResult = matcherMoto.toMatchResult();
				strRet =  matchResult.group(1);
			}
			else if(matcher.find()){
				MatchResult  matchResult = matcher.toMatchResult();
				strRet =  matchResult.group(1);
			}
			// Surrounding spaces are trimmed, and any result containing BlackBerry is reduced to
			// just that word, so longer strings containing it all map to one value.
			strRet = strRet.trim();
			if(strRet.indexOf("BlackBerry") != -1){
				strRet = "BlackBerry";
			}
		}

		return strRet;
	}	

}
