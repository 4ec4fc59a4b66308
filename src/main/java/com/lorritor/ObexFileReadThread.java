/*
 * Downloads image or music files (contentType selects which) from a phone over a Bluetooth OBEX
 * session into a folder on external storage, mirroring the phone's folder tree. doTask drives the
 * run: it reads per-module settings from an asset XML, optionally switches the phone's language
 * with AT commands, opens an OBEX session, finds the remote root folders from the config or the
 * phone's capability XML, then walks each root twice. The first walk builds an ObexFileEntry tree
 * of file names and subfolders from folder-listing XML; the second recreates that tree locally and
 * fetches every file. All exchanges share one connection and the responseParser packet object, so
 * calls must run one at a time, and each GET, SETPATH and DISCONNECT reuses the connection id
 * captured by ObexConnect. Progress counters and the createdPaths list live for the whole run, and
 * a failed or cancelled download deletes every local file and folder recorded there.
 */
package com.lorritor;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ObexFileReadThread extends BaseReadThread {
	private final static String TAG = "ObexFileReadThread";

	/**
	 * Upper bound on a local file name's length; getFile keeps the last 80 characters of a longer
	 * name so its extension survives.
	 */
	private static final int MAX_FILENAME_LEMGTH = 80;

    /**
     * Gates logBytes; while false, no packet dumps are written.
     */
    private static boolean debugEnabled = false;
    
    /**
     * Builds the CONNECT request; after parseConnectHeader reads the server reply into it, it
     * holds the connection id header that every later request copies.
     */
    private ConnectPacket requestBuilder = new ConnectPacket();
    
    /**
     * Shared by every request after CONNECT: each method clears its headers, builds the outgoing
     * packet in it, then parses the reply back into the same object, so two exchanges must never
     * overlap.
     */
    private ObexPacket responseParser = new ObexPacket();
    
    /**
     * Extension names from the config (imagexnam or musicxnam); getCapability matches XNam values
     * against them, ignoring case.
     */
    private ArrayList extensionNames = new ArrayList();
    
    /**
     * Value of the config's obexwho element, sent as the 0x4A header on connect, listing, set-path
     * and get requests when non-empty.
     */
    private String obexTarget = "";
    
    /**
     * Remote path separator from the config; getFolderStructure joins child paths with it, and
     * obexSetPath and doTask split paths by it.
     */
    private String pathSeparator = "";
    
    /**
     * Default remote folders from the config, used in place of the capability lookup when
     * clanEnabled is true.
     */
    private ArrayList defaultDirs = new ArrayList();
    
    /**
     * Remote root folders to mirror, filled either from defaultDirs or by getCapability.
     */
    private ArrayList folderPaths = new ArrayList();
    
    /**
     * File currently being written by getFile, paired with outputStream; both are null between
     * downloads, which is how cleanupFile knows whether a partial file exists.
     */
    private File currentFile = null;
    
    FileOutputStream outputStream = null;
    
    /**
     * Local directories and finished files this run created, in creation order; deleteCreatedFiles
     * removes them newest first.
     */
    private ArrayList createdPaths = new ArrayList();
    
    /**
     * Body bytes written so far across all files; with totalBytes drives byte-based progress in
     * getFile.
     */
    private long bytesReceived = 0;
    
    /**
     * Sum of the size attributes of every readable file listed; stays 0 if no listing gave sizes,
     * which switches getFile to count-based progress.
     */
    private long totalBytes = 0;

    /**
     * Files finished so far; drives progress when totalBytes is 0 and is sent with each completion
     * message.
     */
    private int filesReceived = 0;

    /**
     * Readable files found by getFolderListing; it counts exactly the names put into records, so
     * it is at least 1 whenever getFile runs.
     */
    private int fileCount = 0;

    /**
     * From the config's clan element; when true the run switches the phone language to en, uses
     * defaultDirs instead of the capability XML and restores the language afterwards.
     */
    private boolean clanEnabled = false;
    
    /**
     * Language the phone reported before changeLanguage switched it; stays empty when no switch
     * was made, so doTask only restores a language it changed.
     */
    private String previousLanguage = "";
    
    private ObexFileEntry rootNode = null;
    
    public ObexFileReadThread( SyncSession session )
    {
    	super( session );
    }
    
	/**
	 * Opens the OBEX session: sends a CONNECT carrying the target bytes parsed from target_UUID
	 * and, when obex_target is non-empty, a 0x4A header, then checks the reply with
	 * parseConnectHeader. Returns 0 on success, the transport's non-zero status if sending or
	 * receiving fails, or 1 on a QueryException, an unparsable reply or an empty packet. The
	 * connection id read from the reply stays in requestBuilder for every later request.
	 */
	private int ObexConnect(String target_UUID, String obex_target) {
		int status;
		ResponseBuffer recvBuf;
		byte[] byteSendPkg = null;
		byte[] ByteTarget_UUID = null;
		byte[] ByteObex_Target = null;
		
		LorriTorLog.logInfo(TAG, "enter function Obex_Connect");
	    /******************************************************** 
			 *	setp1. 发送OBEX_CONNECT命令
		**********************************************************/
		requestBuilder.clearHeaders();
		requestBuilder.setOpcode((byte) 0x80);
		
		//set the Target
		ByteTarget_UUID = hexToBytes( target_UUID );
        // hexToBytes turns the 32 hex digits passed by doTask into 16 bytes.
        requestBuilder.addValueHeader( (byte) 0x46, ByteTarget_UUID );
		//set the target
		if( obex_target.length() > 0 ){
			ByteObex_Target = obex_target.getBytes();
			requestBuilder.addValueHeader( (byte) 0x4A, ByteObex_Target );
		}
		
		byteSendPkg = requestBuilder.toBytes( true );
		if( null != byteSendPkg && byteSendPkg.length > 0 )
		{
			recvBuf = new ResponseBuffer();

			try 
			{
				//send the connect command and receive the response
				logBytes(TAG, byteSendPkg);
				// Send and receive are strictly paired; a non-zero status from either goes back to
				// the caller unchanged.
				status = connection.sendData( byteSendPkg, 120000 );
				if( status != 0 )
				{
					return status;
				}

				status = connection.receiveData( recvBuf, 120000 );
				if( status != 0 )
				{
					return status;
				}
				logBytes(TAG, recvBuf.data);
			} 
			catch (QueryException e) 
			{
				e.printStackTrace();
				LorriTorLog.logInfo(TAG, "exit function Obex_Connect, fail in sending or receiving data");
				return 1;
			}
			//Analyze received data
			if( requestBuilder.parseConnectHeader( recvBuf.data ) == false )
			{
				LorriTorLog.logInfo(TAG, "received data is incorrect");
				
				return 1;
			}
            
			LorriTorLog.logInfo(TAG, "exit function Obex_Connect, iRet = "+String.valueOf(status));
			return status;
        }
		else
		{
			LorriTorLog.logInfo(TAG, "exit function Obex_Connect, function getObexPkgStream fails");
			return 1;
		}

		
	}
	
	/**
	 * First pass of the mirror: sets the remote folder to node.path, lists it, stores readable
	 * file names in node.records and recurses into each subfolder, appending a child to
	 * node.pending only after that child's whole subtree succeeded. Returns the first non-zero
	 * status, throws CancelException when state becomes 0, and otherwise returns the listing's
	 * status for a folder with no subfolders or the last child's status.
	 */
	private int getFolderStructure(String str4CharSet, String strObexTarget, ObexFileEntry node) throws CancelException {
		int status;
		ArrayList localFileList;
		ObexFileEntry currentNode;
		String strChildPath;
		
		LorriTorLog.logInfo(TAG, "enter function GetFolderStructure - " + node.path);
		/******************************************************** 
				 *	setp0. 调用Obex_SetPath 设置当前路径
		**********************************************************/
        status = obexSetPath(node.path, strObexTarget);
        checkResult(status, 1);
        if ( status != 0 )
        {
        	this.errorCode = status;
        	LorriTorLog.logError(TAG, "fail in setting path " + node.path);
			return status;
        }

        // A state of 0 means the run was cancelled; each such check records error code 4 and
        // unwinds with CancelException.
        if (this.state == 0) {
            this.errorCode = 4;
            throw new CancelException();
        }
        
		/******************************************************** 
			 *	setp1. 调用 getFolderListing 读取当前路径内的文件夹或者文件名
		**********************************************************/
		localFileList = new ArrayList();
		// The empty name requests the listing of the folder just set; file names land in
		// node.records, subfolder names in localFileList.
		status = getFolderListing("", str4CharSet, strObexTarget,  node.records, localFileList);
		
		/******************************************************** 
		 *	setp2. 此函数被循环执行,以生成整个目录树
         ********************************************************/
        for(int i=0; i< localFileList.size(); i++)
        {
        	if (this.state == 0) {
                this.errorCode = 4;
                throw new CancelException();
            }
        	
        	//create a new node
        	if(node.path.endsWith( pathSeparator )){
        		// The separator is added only when the parent lacks it, e.g. /Images plus Camera
        		// with separator '/' gives /Images/Camera.
        		strChildPath = node.path + (String)localFileList.get(i);
        	}else{
        		strChildPath = node.path + pathSeparator + (String)localFileList.get(i);
        	}
        	
        	currentNode =  new ObexFileEntry(this);
        	currentNode.name = (String)localFileList.get(i);
        	currentNode.path = strChildPath;
        	
        	status = this.getFolderStructure( str4CharSet, strObexTarget, currentNode);
        	checkResult(status, 1);
        	if (status != 0) {
        		this.errorCode = status;
        		LorriTorLog.logError(TAG, "fail in getting files in path " + currentNode.path);
    			return status;
            }
        	
        	// Added only after the recursive call succeeded, so pending holds complete subtrees
        	// only.
        	node.pending.add(currentNode);
        }
        LorriTorLog.logInfo(TAG, "exit function GetFolderStructure" + node.path);
    	return status;
	}
	/**
	 * Second pass: recreates node as the local directory destPath, fetches every name in
	 * node.records into it, then recurses into each pending node with a sanitized child directory.
	 * The remote folder is set again first because getFile requests files by bare name, resolved
	 * against the current remote folder. Returns the first non-zero status and stops there;
	 * cancellation throws CancelException.
	 */
	private int getFilesByFolderStructure(String str4CharSet, String strObexTarget, ObexFileEntry node, String destPath) throws CancelException {
		int status;
		ObexFileEntry currentNode;
		String strChildPath;
		
		LorriTorLog.logInfo(TAG, "enter function GetFilesByFolderStructure - " + node.path);
		/***************************************
		 * setp 0: if dest directory is not exist, create a new directory
		 *************************************/
		File objDir = new File(destPath);
		// mkdir creates one level only, so the parent must already exist; doTask creates the top
		// directory first and the recursion goes parent before child. Only directories created
		// here are recorded for rollback.
		if(!objDir.exists()){
			objDir.mkdir();
			createdPaths.add(destPath);
		}
		
		/******************************************************** 
		 *	setp1. 调用Obex_SetPath 设置当前路径
		**********************************************************/
        status = obexSetPath(node.path, strObexTarget);
        checkResult(status, 1);
        if ( status != 0 )
        {
        	this.errorCode = status;
        	LorriTorLog.logError(TAG, "fail in setting path " + node.path);
			return status;
        }

        if (this.state == 0) {
            this.errorCode = 4;
            throw new CancelException();
        }
		/******************************************************** 
			 *	setp2. 读取当前路径内的文件并下载
		**********************************************************/
		for(int i=0; i< node.records.size(); i++){
			if (this.state == 0) {
	            this.errorCode = 4;
	            throw new CancelException();
	        }
			// An empty type is passed, so file downloads carry no type header.
			status = this.getFile("", strObexTarget, (String)node.records.get(i), destPath);
			checkResult(status, 1);
        	if (status != 0) {
        		this.errorCode = status;
        		LorriTorLog.logError(TAG, "fail in getting file " + node.records.get(i));
    			return status;
            }
		}
		
		/******************************************************** 
		 *	setp3. 此函数被循环执行,以生成整个目录树
        ********************************************************/
        for(int i=0; i< node.pending.size(); i++)
        {
        	if (this.state == 0) {
                this.errorCode = 4;
                throw new CancelException();
            }
        	
        	currentNode =  (ObexFileEntry)node.pending.get(i);
        	if(destPath.endsWith("/")){
        		// localFolderName strips forbidden characters and spaces and turns . or .. into an
        		// empty name; then the child path is destPath plus '/', which already exists, so
        		// that folder's files go into the parent directory.
        		strChildPath = destPath + localFolderName(currentNode.name);
        	}else{
        		strChildPath = destPath + "/" + localFolderName(currentNode.name);
        	}
        	// All spaces are removed from the whole local path, e.g. Holiday Pics becomes
        	// HolidayPics.
        	strChildPath = strChildPath.replace(" ", "");
        	status = this.getFilesByFolderStructure( str4CharSet, strObexTarget, currentNode, strChildPath);
        	checkResult(status, 1);
        	if (status != 0) {
        		this.errorCode = status;
        		LorriTorLog.logError(TAG, "fail in getting files in path " + currentNode.path);
    			return status;
            }
        	
        }
        LorriTorLog.logInfo(TAG, "exit function GetFilesByPath" + node.path);
    	return status;
	}
	
	/**
	 * Fetches the capability XML and collects remote root folders: for each Service whose Name is
	 * Folder-Browsing, each Ext whose XNam equals one of extensionNames ignoring case contributes
	 * the text after Folder= from the first XVal containing it. Returns 0 as soon as folderPaths
	 * holds as many entries as extensionNames; any other outcome, including a parse failure,
	 * returns the GET's non-zero status or 1.
	 */
	private int getCapability(String str4CharSet, String strType, String strObexTarget) throws CancelException {
		int status;
		ResponseBuffer Response;
		
		LorriTorLog.logInfo(TAG, "enter function GetCapability");
		
		// get the Capability.xml from the mobile phone
		Response = new ResponseBuffer();
		// obexGet takes name, type and target in that order, so this sends str4CharSet as the name
		// (empty from doTask), strType as the type and strObexTarget as the target.
		status = obexGet( str4CharSet, strType, strObexTarget, Response);
		checkResult(status, 1);
		if( status != 0 )
		{
			LorriTorLog.logError(TAG, "fail in getting x-obex/capability");
			return status;
			
		}
		
		//analyse the received files
		try {
			ByteArrayInputStream input = new ByteArrayInputStream( Response.data );
			XPathFactory factory = XPathFactory.newInstance();
			XPath xPath = factory.newXPath();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse( input );
			// get the node list
			Node objNode = null;
			NodeList objNodeList = (NodeList)xPath.evaluate( "/Capability/Service", doc, XPathConstants.NODESET );
			if( null == objNodeList )
			{
				//there is no requested node
				LorriTorLog.logError(TAG, "there is no Service node in the returned Capability xml");
				return 1;
			}
			else
			{
				
				Element objElement;
				NodeList subNodeList;
				NodeList valueNodeList;
				Node subNode;
				Node nameNode;
				String strContent;
				String strContentTemp;
				// The node is exist, scan the sub node
				int iCount = objNodeList.getLength();
				for( int i = 0 ; i < iCount ; i++ )
				{
					//get the element
					objNode = objNodeList.item(i);
					objElement = (Element)xPath.evaluate( "Name", objNode, XPathConstants.NODE );
					if( null != objElement )
					{
						strContent = objElement.getTextContent();
						if(strContent.equals("Folder-Browsing")){
							//If the mobile phone supports this function,then analyse the meaning of this item
							subNodeList = (NodeList)xPath.evaluate("Ext", objNode, XPathConstants.NODESET);
							if( null != subNodeList ){
								// The node is exist, scan the sub node
								int iSubCount = subNodeList.getLength();
								for( int j = 0 ; j < iSubCount ; j++ ){
									subNode = subNodeList.item(j);
									nameNode = (Node)xPath.evaluate( "XNam", subNode, XPathConstants.NODE );
									if( null != nameNode ){
										strContent = nameNode.getTextContent();
										for ( int k=0; k< extensionNames.size(); k++ ){
											strContentTemp = (String)extensionNames.get( k );
											if ( strContent.equalsIgnoreCase( strContentTemp ) ){
												valueNodeList = (NodeList)xPath.evaluate("XVal", subNode, XPathConstants.NODESET);
												int iValueCount = valueNodeList.getLength();
												
												for ( int m=0; m<iValueCount; m++ ){
													strContent = valueNodeList.item(m).getTextContent();
													int idx4OmaFolder = strContent.indexOf( "Folder=" );
													if ( idx4OmaFolder != -1 ){
														// Everything after the first Folder= is taken, e.g.
														// Folder=/Images yields /Images; only the first XVal
														// with that marker counts.
														strContentTemp = strContent.substring( idx4OmaFolder + "Folder=".length() );
														folderPaths.add( strContentTemp );
														
														LorriTorLog.logInfo(TAG, "succeed in getting folder : " + strContentTemp);
														break;
													}
												}
												// Stops after the first matching extension name, so
												// one Ext adds at most one folder.
												break;
											}
										}
										// Checked after each Ext that has an XNam, so the method
										// returns as soon as every configured extension has
										// supplied a folder.
										if ( folderPaths.size() == extensionNames.size() ){
											return 0;
										}
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) { 			
			e.printStackTrace();
			LorriTorLog.logDebug(TAG, e.getMessage() + e.getCause());
			status = 1;
		}
		checkResult(status, 1);
		LorriTorLog.logInfo(TAG, "exit function GetCapability");
		return 1;
	}
	/**
	 * Performs a full OBEX GET and returns its body in RecvBuf.data. The first request carries the
	 * connection id, the encoded name when strName is non-empty, str4CharSet plus a zero byte as
	 * the type header and strType as the 0x4A header; each continuation carries the connection id
	 * only. With the final bit masked off, reply code 0x10 means more data follows and 0x20 means
	 * the last packet; the 0x48 and 0x49 headers of each reply are queued and joined in order.
	 * Returns 0, a transport status or 1.
	 */
	private int obexGet( String strName, String str4CharSet, String strType, ResponseBuffer RecvBuf) throws CancelException {
		int status;
		ResponseBuffer recvBuf;
		byte[] byteSendPkg = null;
		int iDataOffset;
		byte byteErrCode;
		IntegerHeader sourceHeader;	
		boolean isStreamMode = true;
		ArrayList arrayData =  new ArrayList();
		int iLen, iIdx;
		byte[] arrayTemp;
		byte[] ByteType;
		byte[] ByteName;
		
		LorriTorLog.logInfo(TAG, "enter function Obex_Get");
		/******************************************************** 
					 *	setp1. 发送OBEX_GET命令
		**********************************************************/
			recvBuf = new ResponseBuffer();
			responseParser.clearHeaders();
			responseParser.setOpcode((byte) 0x03);
	
		   //add the connection id header
	        sourceHeader = (IntegerHeader)requestBuilder.findHeader((byte) 0xCB);
	        // The connection id comes from requestBuilder, which only ObexConnect fills, so
	        // ObexConnect must have succeeded before any GET.
	        responseParser.addIntegerHeader((byte) 0xCB, sourceHeader.getValue());
			//set the Name
			if( strName.length() > 0 ){
				// encode the data with Unicode
				ByteName = stringToUnicodeBytes( strName );
				if ( ByteName == null ){
					return 1;
				}
				responseParser.addByteSequenceHeader( (byte) 0x01, ByteName );
			}
			//set the type
			if(str4CharSet.length() > 0 ){
				ByteType = str4CharSet.getBytes();
				arrayTemp = new byte[ByteType.length + 1];
				System.arraycopy(ByteType, 0, arrayTemp, 0, ByteType.length);
				// The type string goes out with a trailing zero byte, e.g. x-obex/folder-listing
				// is 21 characters and is sent as 22 bytes.
				arrayTemp[ByteType.length] = 0;
				responseParser.addValueHeader((byte) 0x42, arrayTemp);
			}
			//set the target
			ByteType = null;
			if( strType.length() > 0 ){
				ByteType = strType.getBytes();
				responseParser.addValueHeader( (byte) 0x4A, ByteType );
			}
			
			byteSendPkg = responseParser.serialize( 0, true );
			if( null != byteSendPkg && byteSendPkg.length > 0 )
			{
				// One iteration per reply packet; the loop only ends when state turns 0, which
				// becomes a cancellation below.
				while (this.state != 0) {
					try 
					{
						logBytes(TAG, byteSendPkg);
						status = connection.sendData( byteSendPkg, 120000 );
						if( status != 0 ){
							return status;
						}
						status = connection.receiveData( recvBuf, 120000 );
						if( status != 0 ){
							return status;
						}
						logBytes(TAG, recvBuf.data);
					} 
					catch (QueryException e) 
					{
						e.printStackTrace();
						return 1;
					}

	               // 分析数据,查看是否执行成功
					if( responseParser.parseResponse( recvBuf.data, 0 ) == false ){
						return 1;
					}
					/******************************************************** 
				 *	setp2. 分析接收到的数据包
					**********************************************************/
					byteErrCode = responseParser.getOpcode();
					//是否收到后续块,具体处理过程参照OBEX协议
					if( (byteErrCode&0x7f) == 0x20 )
					{
					    //Last data packet has been returned
					    isStreamMode = true;
					}
					else if( (byteErrCode&0x7f) == 0x10 )
					{
					    //exist other data packet
					    isStreamMode = false;
					}
					else
					{
						// Any other reply code ends the GET with 1 after logging it.
						LorriTorLog.logInfo(TAG, "byteErrCode = " + String.valueOf(byteErrCode));
						return 1;
					}
					//获取数据并合并存储
					ValueHeader valueHeader = (ValueHeader)responseParser.findHeader((byte) 0x48);
	
					if(valueHeader != null){
						// Chunks are kept in arrival order and copied only once the last packet
						// arrives.
						arrayData.add(valueHeader.getData());				
					}
	                
					//获取数据并合并存储
					valueHeader = (ValueHeader)responseParser.findHeader((byte) 0x49);
	
					if(valueHeader != null)
					{
					    arrayData.add(valueHeader.getData());
					}
					//如果已经是最后一个数据包,则退出...
					if( isStreamMode == true )
					{
						iLen = 0;
						iIdx = 0;
						for( iIdx = 0 ; iIdx < arrayData.size() ; iIdx++ ){
							iLen += ((byte[])arrayData.get(iIdx)).length;
						}
						
						// First the chunk lengths are summed, then each chunk is copied at a
						// running offset, e.g. chunks of 500, 300 and 120 bytes fill a 920-byte
						// array at offsets 0, 500 and 800.
						RecvBuf.data = new byte[iLen];
						iDataOffset = 0;
						for( iIdx = 0 ; iIdx < arrayData.size() ; iIdx++ ){
							System.arraycopy( arrayData.get(iIdx), 0 , RecvBuf.data, iDataOffset, ((byte[])arrayData.get(iIdx)).length );
							iDataOffset += ((byte[])arrayData.get(iIdx)).length;
						}
						
						arrayData.clear();
						
						LorriTorLog.logInfo(TAG, "exit function Obex_Get, iRet = "+String.valueOf(status));
						return status;
					}
					else
					{
						// A continuation request holds only the opcode and connection id; name,
						// type and target go out with the first request only.
						responseParser.clearHeaders();
						responseParser.setOpcode((byte) 0x03);
				        responseParser.addIntegerHeader((byte) 0xCB, sourceHeader.getValue());
	
				        byteSendPkg = responseParser.serialize( 0, true );
				        if( byteSendPkg == null || byteSendPkg.length <= 0 ){
				        	LorriTorLog.logInfo(TAG, "fail in packing getting command");
				        	return 1;
				        }
					}
					
		           
		        }
				this.errorCode = 4;
				throw new CancelException();
	        }
			else
			{
				return 1;
			}

		
	}

	
	/**
	 * Downloads one remote file, named strFileName in the current remote folder, into a new local
	 * file under strFilePath, writing each body chunk as it arrives and updating progress. The
	 * local name is the remote name without forbidden characters, cut to its last 80 characters
	 * and given a numeric suffix if taken. On success the file is counted, reported to handler and
	 * the media scanner, added to createdPaths and 0 is returned; once the local file exists, any
	 * failure or cancellation calls cleanupFile, which deletes it and every path created so far in
	 * this run.
	 */
	private int getFile(String str4CharSet, String strObexTarget, String strFileName, String strFilePath) throws CancelException {
		int status;
		int iRet;
		IntegerHeader sourceHeader;
		byte[] byteSendPkg;
		ResponseBuffer recvBuf;
		byte[] ByteObex_Target;
		byte byteErrCode;
		boolean isStreamMode;
		ValueHeader valueHeader;
		byte[] ByteType;
		byte[] arrayTemp;
		byte[] ByteName;
		String strDot = ".";

		LorriTorLog.logInfo(TAG, "enter function GetFile and get file " + strFileName);
		// Stays 1 until the last packet is written, so any early exit reports failure.
		iRet = 1;
		// Cleared so cleanupFile cannot act on a file from an earlier download before this one
		// opens its own.
		currentFile = null;
		outputStream = null;
		try {
		/******************************************************** 
					 *	setp1. 发送OBEX_GET命令
		**********************************************************/
			recvBuf = new ResponseBuffer();
			responseParser.clearHeaders();
			responseParser.setOpcode( (byte) 0x03 );
	
	       //add the connection id header
	        sourceHeader = (IntegerHeader)requestBuilder.findHeader((byte) 0xCB);
	        responseParser.addIntegerHeader((byte) 0xCB, sourceHeader.getValue());
	        
			// encode the data with Unicode
			ByteName = stringToUnicodeBytes( strFileName );
			if ( ByteName == null ){
				return 1;
			}
			responseParser.addByteSequenceHeader( (byte) 0x01, ByteName );
			
			//set the type
			if ( str4CharSet.length() > 0 ){
				ByteType = str4CharSet.getBytes();
				arrayTemp = new byte[ByteType.length + 1];
				System.arraycopy(ByteType, 0, arrayTemp, 0, ByteType.length);
				arrayTemp[ByteType.length] = 0;		
				responseParser.addValueHeader((byte) 0x42, arrayTemp);
			}
			
			//set the target
			ByteObex_Target = null;
			if ( strObexTarget.length() > 0 ){
				ByteObex_Target = strObexTarget.getBytes();
				responseParser.addValueHeader( (byte) 0x4A, ByteObex_Target );
			}
			
			byteSendPkg = responseParser.serialize( 0, true );
			if( null != byteSendPkg &&  byteSendPkg.length > 0 )
			{
				// remove illegal characters
				strFileName = removeIllegalChars(strFileName);
				
				// restrict the max length of the filename
				if(strFileName.length() > MAX_FILENAME_LEMGTH){
					// Keeps the tail, e.g. a 100-character name loses its first 20 characters and
					// keeps its extension.
					strFileName = strFileName.substring(strFileName.length() - MAX_FILENAME_LEMGTH);
				}
				
				//create a new file for store the data
				String strFileTitle;
				String strFileExt;
				String strFileBase;
				int iPos;
				// Title and extension are split at the last dot for the renaming below; with no
				// dot or a trailing dot the extension becomes tmp, e.g. notes becomes notes_1.tmp
				// if notes already exists.
				iPos = strFileName.lastIndexOf(strDot);
				if( iPos == -1){//it doesn't contain dot
					strFileTitle = strFileName;	
					strFileExt = "tmp";
				}else{
					strFileTitle = strFileName.substring(0, iPos);	
					strFileExt = strFileName.substring( iPos + 1 );
					if( strFileExt.length() <= 0 ){
						strFileExt = "tmp";
					}
				}
				
				if(strFilePath.endsWith( "/" ) ){
					strFileName = strFilePath + strFileName;
				}else{
					strFileName = strFilePath + "/" + strFileName;
				}
				currentFile = new File(strFileName);
				// The first free name wins: if photo.jpg is taken, photo_1.jpg is tried, then
				// photo_2.jpg and so on.
				if(currentFile.exists()){
					// append a counter to the title until the name is free
					if(strFilePath.endsWith( "/" )){
						strFileBase = strFilePath + strFileTitle;
					}else{
						strFileBase = strFilePath + "/" + strFileTitle;
					}
					iPos = 1;
					while(currentFile.exists()){
						strFileName = strFileBase + "_" + String.valueOf(iPos) + "." + strFileExt;
						currentFile = new File(strFileName);
						iPos ++;
					}
					
				}
				
				currentFile.createNewFile();
				// From here currentFile and outputStream are both set, which is what cleanupFile
				// needs to delete the partial file.
				outputStream = new FileOutputStream(currentFile);
				while (true) {
					// Cancellation is checked before each request and deletes the partial file and
					// earlier downloads before unwinding.
					if (this.state == 0) {
						this.errorCode = 4;
						this.cleanupFile();
						throw new CancelException();
					}
					try 
					{
						logBytes(TAG, byteSendPkg);
						status = connection.sendData( byteSendPkg, 120000 );
						if( status != 0 ){
							this.cleanupFile();
							return status;
						}
						
						status = connection.receiveData( recvBuf, 120000 );
						if( status != 0 ){
							this.cleanupFile();
							return status;
						}
						logBytes(TAG, recvBuf.data);
					} 
					catch (QueryException e) 
					{
						e.printStackTrace();
						this.cleanupFile();
						return 1;
					}
	               // 分析数据
					if( responseParser.parseResponse( recvBuf.data, 0 ) == false ){
						this.cleanupFile();
						return 1;
					}
					/******************************************************** 
				 *	setp2. 分析接收到的数据包
					**********************************************************/
					byteErrCode = responseParser.getOpcode();
	
					//是否收到后续块,具体处理过程参照OBEX协议
					if( (byteErrCode&0x7f) == 0x20 )
					{
					    //Last data packet has been returned
					    isStreamMode = true;
					}
					else if( (byteErrCode&0x7f) == 0x10 )
					{
					    //exist other data packet
					    isStreamMode = false;
					}
					else
					{
						LorriTorLog.logInfo(TAG, "byteErrCode = " + String.valueOf(byteErrCode));
						this.cleanupFile();
						return 1;
					}
					
					//获取数据并写入
					valueHeader = (ValueHeader)responseParser.findHeader((byte) 0x48);
					if(valueHeader != null){
						//store the received data in the file
						outputStream.write(valueHeader.getData());
						bytesReceived += valueHeader.getDataLength();
						
						if (totalBytes > 0) {
    						// progress from 8 to 70 by received bytes
    						int percent = (int)( 8 + 62 * bytesReceived / totalBytes );
    						sendProgress(percent);
                            LorriTorLog.logInfo("percent", "size 1: " + String.valueOf(totalBytes) + "    size 2: " + String.valueOf(bytesReceived) + "    percent " + String.valueOf(percent));
    					}
					}
	                
					//获取数据并写入
					valueHeader = (ValueHeader)responseParser.findHeader((byte) 0x49);
	
					if(valueHeader != null){
						//store the received data in the file
						outputStream.write(valueHeader.getData());
						bytesReceived += valueHeader.getDataLength();
						
						if (totalBytes > 0) {
    						// progress from 8 to 70 by received bytes
    						int percent = (int)( 8 + 62 * bytesReceived / totalBytes );
    						sendProgress(percent);
                            LorriTorLog.logInfo("percent", "size 1: " + String.valueOf(totalBytes) + "    size 2: " + String.valueOf(bytesReceived) + "    percent " + String.valueOf(percent));
    					}
					}
					//如果已经是最后一个数据包,则退出...
					if( isStreamMode == true )
					{
						// Nulling both fields means a later cleanupFile will not treat this
						// finished file as partial; it is added to createdPaths below instead.
						outputStream.close();
						outputStream = null;
						currentFile = null;
						filesReceived ++;
						if(totalBytes <= 0){
							// no sizes known, progress by file count instead
							int percent = filesReceived * 62 / fileCount + 8;
							sendProgress(percent);
							LorriTorLog.logInfo("percent", "account 1: " + String.valueOf(fileCount) + "    account 2: " + String.valueOf(filesReceived) + "    percent " + String.valueOf(percent));
						}
						// The running count of finished files travels in the message's first
						// argument.
						handler.sendMessage(handler.obtainMessage(413, filesReceived, 0));		
	    				// Asks the media scanner to index the new file by its full local path.
	    				context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strFileName)));
						iRet = status;
						break;
					}
					else
					{
						responseParser.clearHeaders();
						responseParser.setOpcode( (byte) 0x03 );
				        responseParser.addIntegerHeader((byte) 0xCB, sourceHeader.getValue());
	
				        // If the continuation packet cannot be built, the partial file and earlier
				        // downloads are removed.
				        byteSendPkg = responseParser.serialize( 0, true );
				        if( byteSendPkg != null && byteSendPkg.length > 0 ){
				            continue;
				        }
				        else
						{
							LorriTorLog.logWarn(TAG, "fail in packing getting command");
							this.cleanupFile();
							return 1;
						}
					}
		            
		        }
			}
			else
			{
				return 1;
			}
	
		} catch (IOException e) {
			e.printStackTrace();
			this.cleanupFile();

			return 1;
		}
		
    	// strFileName now holds the full local path chosen above, which is what gets recorded for
    	// rollback.
    	if ( iRet == 0 && strFileName.length() > 0 ){
    		//add to the file list
    		createdPaths.add(strFileName);
    	}
		LorriTorLog.logInfo(TAG, "exit function ObexFileReadThread");
		return iRet;
		
	}
	/**
	 * Fetches the folder-listing XML for the current remote folder and splits it: file entries
	 * whose user-perm contains R add their name to fileList, their size to totalBytes and one to
	 * fileCount, while every folder entry adds its name to folderList whatever its permissions.
	 * Returns the GET's status, or 1 if the XML cannot be parsed.
	 */
	private int getFolderListing(String strName, String str4CharSet, String strObexTarget, ArrayList fileList, ArrayList folderList) throws CancelException
	{
		int status;
		ResponseBuffer Response;
		
		LorriTorLog.logInfo(TAG, "exter function GetFolderListing");
		Response = new ResponseBuffer();
		status = obexGet( strName, str4CharSet, strObexTarget, Response);
		checkResult(status, 1);
		if( status != 0 )
		{
			LorriTorLog.logDebug(TAG, "fail in getting x-obex/capability");
			
		}else{
		
			//analyse the received files
			try {
				ByteArrayInputStream input = new ByteArrayInputStream( Response.data );
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = dbf.newDocumentBuilder();
				Document doc = docBuilder.parse( input );
	
				NodeList objNodeList;
				Element objElement;
				objNodeList = (NodeList)xPath.evaluate("/folder-listing/file", doc, XPathConstants.NODESET);
				for(int i=0; i< objNodeList.getLength(); i++){
					objElement = (Element)objNodeList.item(i);
					// getAttribute returns an empty string for a missing attribute, so a file with
					// no user-perm is skipped.
					String strUserPerm = objElement.getAttribute("user-perm");
					if(strUserPerm.indexOf("R") != - 1){
						fileList.add(objElement.getAttribute("name"));						
						// the 'size' attribute may be missing; count the file either way
						String totalBytesStr = objElement.getAttribute("size");
						if (totalBytesStr != null && totalBytesStr.length() > 0) {					    					 
							// A non-numeric size or one beyond int range throws here and is caught
							// below, failing the listing with 1; names added before that stay in
							// the lists.
							int totalBytesAdd = Integer.valueOf(totalBytesStr);
							this.totalBytes += totalBytesAdd;					
						}
						fileCount ++;								
					}	
				}
				
				objNodeList = (NodeList)xPath.evaluate("/folder-listing/folder", doc, XPathConstants.NODESET);
				for(int i=0; i< objNodeList.getLength(); i++){
					objElement = (Element)objNodeList.item(i);
					folderList.add(objElement.getAttribute("name"));	
				}
			} catch (Exception e) { 
				e.printStackTrace();
				LorriTorLog.logDebug(TAG, e.getMessage() + e.getCause());
				status = 1;
			}
			checkResult(status, 2);
			LorriTorLog.logInfo(TAG, "exit function GetFolderListing");
		}
		return status;
	}
	
	/**
	 * Characters stripped from remote names before they become local file or folder names.
	 */
	private static final String[] FORBIDDEN_PATH_CHARS = { "\\", "/", ":", "*",
	        "?", "\"", "<", ">", "|" };

	/**
	 * Removes each forbidden character rather than replacing it, e.g. a/b:c?.jpg becomes abc.jpg.
	 */
	public static String removeIllegalChars( String path ) {
	    for (String ch : FORBIDDEN_PATH_CHARS ) {
	        path = path.replace( ch, "" );
	   }
	   return path;
	}

	// maps a remote folder name to a single local path segment
	private static String localFolderName( String name ) {
		// Spaces go too, and . or .. become empty so the name cannot refer to the current or
		// parent directory.
		String strName = removeIllegalChars( name ).replace(" ", "");
		if ( strName.equals(".") || strName.equals("..") ) {
			return "";
		}
		return strName;
	}

	/**
	 * Writes a hex dump of sByte to the debug log when debugEnabled is set: 16 bytes per line,
	 * each as two uppercase hex digits and a space, then the same bytes as characters, with '.'
	 * for values below 0x1e, which includes every byte of 0x80 or more since Java bytes are
	 * signed. Output is framed by Begin and End lines, and an unfilled last line is padded with
	 * spaces.
	 */
	public static void logBytes(String strTag, byte[] sByte)
	{
		if( debugEnabled == false || sByte == null || sByte.length <= 0){
			return;
		}
		int iRow = 16;// 一行显示的列数
		int iCol = 3;// 每列的字节数（两个字符表示一个字节，再加一个空格）
		int iIdx;
		int iTemp;
		int iLow;
		int iTemp2;
		char[] szHex = new char[ iRow * iCol ];
		char[] szAsc = new char[ iRow ];
		// 初始化打印字符为' '
		for( iIdx = 0 ; iIdx < szHex.length ; iIdx++ ){
			szHex[iIdx] = ' ';
		}
		for( iIdx = 0 ; iIdx < szAsc.length ; iIdx++ ){
			szAsc[iIdx] = ' ';
		}
		LorriTorLog.logDebug(strTag, "Begin");
		boolean bIsPrint = false;
		for( iIdx = 0 ; iIdx < sByte.length ; iIdx++ ){
			bIsPrint = false;
			// The cast and mask give the high nibble even for negative bytes, e.g. 0xAF gives 10
			// and 15, printed AF since 10 + 0x37 is 'A'.
			iTemp = ((byte)( sByte[iIdx] >> 4 )) & 0x0F;
			iLow = sByte[iIdx] & 0x0F;
			iTemp2 = iIdx % iRow;
			if ( iTemp <= 9 ){
				szHex[iTemp2*iCol] = (char)(iTemp + '0');
			}
			else
			{
				szHex[iTemp2*iCol] = (char)(iTemp + 0x37);
			}
			if ( iLow <= 9 ){
				szHex[iTemp2*iCol+1] = (char)(iLow + '0');
			}
			else
			{
				szHex[iTemp2*iCol+1] = (char)(iLow + 0x37);
			}
			szHex[iTemp2*iCol+2] = ' ';
			if( sByte[iIdx] >= 0x1e ){
				szAsc[iTemp2] = (char)sByte[iIdx];
			}
			else{
				szAsc[iTemp2] = '.';
			}
			// A full row is written and both buffers are blanked; bIsPrint stays true only when
			// the last byte completed a row, so no blank trailing line is logged.
			if ( (iIdx+1) % iRow == 0 ){
				LorriTorLog.logDebug(strTag, String.valueOf(szHex) + String.valueOf(szAsc));
				bIsPrint = true;
				for( int jIdx=0; jIdx<szHex.length; jIdx++ ){
					szHex[jIdx] = ' ';
				}
				for( int jIdx=0; jIdx<szAsc.length; jIdx++ ){
					szAsc[jIdx] = ' ';
				}
			}
		}
		if ( !bIsPrint ){
			LorriTorLog.logDebug(strTag, String.valueOf(szHex) + String.valueOf(szAsc));
		}
		LorriTorLog.logDebug(strTag, "End");

		return;
	}
	
	/**
	 * Reads ObexFileConfig.xml from the assets and, from the root/item whose id equals
	 * strModuleInfo, fills clanEnabled, extensionNames, obexTarget, pathSeparator and defaultDirs;
	 * contentType 4 selects the image keys, any other value the music keys. Returns 0 only when
	 * the item is found; a missing item or a parse or I/O error returns 1.
	 */
	private int loadConfig(final String strModuleInfo){
		int iRet = 1;
		Document doc;
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputStream input = context.getAssets().open("ObexFileConfig.xml");
	        // The asset stream is closed even when parsing fails.
	        try { doc = docBuilder.parse(input); } finally { input.close(); }
	        XPathFactory factory = XPathFactory.newInstance();
			XPath xPath = factory.newXPath();
			// the module id is bound as a variable so it cannot change the expression
			xPath.setXPathVariableResolver(new XPathVariableResolver() {
				@Override
				public Object resolveVariable(QName variableName) {
					return strModuleInfo;
				}
			});
	        Element childElement = null;
	        String strPath = "root/item[@id=$id]";
	        childElement = (Element)xPath.evaluate(strPath, doc, XPathConstants.NODE);
	        if( childElement != null ){
	        	strPath = childElement.getElementsByTagName("clan").item(0).getTextContent();
	        	clanEnabled = Boolean.parseBoolean( strPath );
	        	
	        	strPath = childElement.getElementsByTagName( (contentType == 4 ? "imagexnam" : "musicxnam") ).item(0).getTextContent();
	        	if( strPath.length() > 0 ){
		        	// Semicolon lists become separate entries, and split drops trailing empties,
		        	// so a;b and a;b; both give two names.
		        	String[] strTemp = strPath.split( ";" );
		        	for (int i=0; i< strTemp.length; i++){
		        		extensionNames.add( strTemp[i] );
		        	}
	        	}
	        	strPath = childElement.getElementsByTagName("obexwho").item(0).getTextContent();
	        	obexTarget = strPath;
	        	strPath = childElement.getElementsByTagName("pathseparator").item(0).getTextContent();
	        	pathSeparator = strPath;
	        	strPath = childElement.getElementsByTagName( (contentType == 4 ? "imagedefdir" : "musicdefdir") ).item(0).getTextContent();
	        	if( strPath.length() > 0 ){
		        	String[] strTemp = strPath.split( ";" );
		        	for (int i=0; i< strTemp.length; i++){
		        		defaultDirs.add( strTemp[i] );
		        	}
	        	}
	        	iRet = 0;
	        }else{
	        	iRet = 1;
	        }
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        return iRet;
	}
	
	/**
	 * Moves the remote current folder to strPath: first a SETPATH with an empty name, which under
	 * OBEX returns to the root folder, then one SETPATH per non-empty segment, each carrying the
	 * connection id, the encoded segment name and, when set, the 0x4A header. Starting from the
	 * root means the path does not depend on where the previous call left off. Returns 0, a
	 * transport status or 1; cancellation after the first reply throws CancelException.
	 */
	private int obexSetPath(String strPath, String strObexTarget) throws CancelException{
		int status;
		IntegerHeader sourceHeader;
		byte[] byteSendPkg;
		ResponseBuffer recvBuf;
		byte[] ByteName;
		byte[] ByteObex_Target;
		
		LorriTorLog.logInfo(TAG, "enter function Obex_SetPath");
		/******************************************************** 
					 *	setp1. 发送OBEX_SETPATH命令
		**********************************************************/
			recvBuf = new ResponseBuffer();
			//get the connection id header
	        sourceHeader = (IntegerHeader)requestBuilder.findHeader((byte) 0xCB);
			responseParser.clearHeaders();
			responseParser.setOpcode((byte) 0x85);
	
	        responseParser.addIntegerHeader((byte) 0xCB, sourceHeader.getValue());
	        
			ByteName = "".getBytes();
				responseParser.addByteSequenceHeader( (byte) 0x01, ByteName );
			
	        //add the obex_target
	        if(strObexTarget.length() > 0){
	        	ByteObex_Target = strObexTarget.getBytes();
	        	responseParser.addValueHeader((byte) 0x4A, ByteObex_Target);
	        }
	        byteSendPkg = responseParser.serialize( 0, true );
	        if(  byteSendPkg != null && byteSendPkg.length > 0 ){
	        	// serialize writes opcode, a 2-byte length and headers, but SETPATH needs a flags
	        	// byte and a constants byte after the length: byte 0 is copied, the headers move
	        	// from offset 3 to 5 and the length is rewritten, e.g. a 10-byte packet becomes 12
	        	// bytes with length bytes 0x00 0x0C.
	        	byte[] arrayData = new byte[ byteSendPkg.length + 2 ];
	        	//copy the data
	        	System.arraycopy(byteSendPkg, 0, arrayData, 0, 1);
	        	System.arraycopy(byteSendPkg, 3, arrayData, 5, byteSendPkg.length - 3);
	        	//reset the lenght
	        	arrayData[1] = (byte)( (arrayData.length & 0xFF00) >> 8 & 0xff);
	        	arrayData[2] = (byte)(arrayData.length & 0xff);
	        	//Set the flags fields 
	        	arrayData[3] = (byte) 2;
	        	arrayData[4] = 0;
	        	try {
	        		logBytes(TAG, arrayData);
	        		status = connection.sendData( arrayData, 120000 );
	    			if( status != 0 ){
	    				return status;
	    			}
	    			status = connection.receiveData( recvBuf, 120000 );
	    			if( status != 0 ){
	    				return status;
	    			}
	    			logBytes(TAG, recvBuf.data);
	    		} 
	    		catch (QueryException e) 
	    		{
	    			e.printStackTrace();
	    			return 1;
	    		}
	            // An unparsable reply fails the call with 1 before any segment is sent.
	            if( responseParser.parseResponse( recvBuf.data, 0 ) == false ){
	                status = 1;
	            }
	            else{
	            	if (this.state == 0) {
                        this.errorCode = 4;
                        throw new CancelException();
                    }
	            	// Only a single-backslash separator splits on backslash; every other setting
	            	// splits on '/'. Empty segments are skipped, e.g. /Phone/Images gives two
	            	// steps, Phone then Images.
	            	String[] arrayPath = strPath.split( pathSeparator.equals("\\") ? "\\\\" : "/" );
	            	for ( int i=0; i< arrayPath.length; i++ ){
	            		strPath = arrayPath[i];
	            		if(strPath.length() > 0){
		            		responseParser.clearHeaders();
							responseParser.setOpcode((byte) 0x85);
					        responseParser.addIntegerHeader((byte) 0xCB, sourceHeader.getValue());
					        ByteName = stringToUnicodeBytes( strPath );
					        if( ByteName == null ){
					        	return 1;
					        }
						    responseParser.addByteSequenceHeader( (byte) 0x01, ByteName );
					        //add the obex_target
				            if(strObexTarget.length() > 0){
				            	ByteObex_Target = strObexTarget.getBytes();
				            	responseParser.addValueHeader((byte) 0x4A, ByteObex_Target);
				            }
						    byteSendPkg = responseParser.serialize( 0, true );
						    if( byteSendPkg != null && byteSendPkg.length > 0 ){
				            	arrayData = new byte[ byteSendPkg.length + 2 ];
				            	//copy the data
				            	System.arraycopy(byteSendPkg, 0, arrayData, 0, 1);
				            	System.arraycopy(byteSendPkg, 3, arrayData, 5, byteSendPkg.length - 3);
				            	//reset the lenght
				            	arrayData[1] = (byte)( (arrayData.length & 0xFF00) >> 8 & 0xff);
				            	arrayData[2] = (byte)(arrayData.length & 0xff);
				            	//Set the flags fields 
				            	arrayData[3] = (byte) 2;
				            	arrayData[4] = 0;
						    }
						    else{
						    	return 1;
						    }
						    try {
						    	logBytes(TAG, arrayData);
							    status = connection.sendData( arrayData, 120000 );
								if( status != 0 ){
									return status;
								}
								status = connection.receiveData( recvBuf, 120000 );
								if( status != 0 ){
									return status;
								}
								logBytes(TAG, recvBuf.data);
							} 
							catch (QueryException e) 
							{
								e.printStackTrace();
								return 1;
							}
						    if( responseParser.parseResponse( recvBuf.data, 0 ) == false ){
						    	return 1;
						    }
	            		}
	            	}
	            	LorriTorLog.logInfo(TAG, "exit function Obex_SetPath, iRet = "+String.valueOf(status));
	            	return status;
	            }
	            
	          
	        }
	        else{
	        	status = 1;
	        }
	        
		
		return status;
	}
	
	/**
	 * Opens its own connection to the device in uuids[1], installs an ObexOkChecker, queries the
	 * language with AT+CLAN? and, if it differs from strLang ignoring case, saves it in
	 * previousLanguage and sends AT+CLAN with strLang. The language is the text between +CLAN: and
	 * the next quote, e.g. +CLAN: "de" gives de. Returns 0 when no change is needed or the set
	 * reply arrives, otherwise a transport status or 1; Bluetooth is closed only on paths that
	 * reach the end of the method.
	 */
	private int changeLanguage(String strLang) {

		LorriTorLog.logInfo(TAG, "Enter function ChangeLanguage");
		UUID selectedDevice = UUID.fromString( uuids[ 1 ] );
	    ResponseBuffer recvBuf;
	    int status;
	    String strRecv;
	    String strSend;
	    int iPos;
	    
	    try
	    {
			connect( selectedDevice, false );
	
			startDisconnectTask();
			recvBuf = new ResponseBuffer();
			strSend = "AT+CLAN?\r";
			LorriTorLog.logInfo(TAG, strSend);
			status = connection.sendData( strSend.getBytes(), 120000 );
	    	if( status != 0 ){
	    		return status;
	    	}
	    	
			status = connection.receiveData( recvBuf, 120000 );
	    	if( status != 0 ){
	    		return status;
	    	}
			strRecv = new String(recvBuf.data);
			LorriTorLog.logInfo(TAG, strRecv);
			iPos =strRecv.indexOf( "+CLAN: \"" );
			iPos = iPos + "+CLAN: \"".length();
			strSend = strRecv.substring( iPos, strRecv.indexOf( "\"", iPos ));
			if( strSend.equalsIgnoreCase(strLang) ){
				return 0;
			}
			// Saved only when a change is made, so doTask restores nothing when the phone already
			// used strLang.
			previousLanguage = strSend;
			strSend = String.format( "AT+CLAN=\"%s\"\r", strLang );
			LorriTorLog.logInfo(TAG, strSend);
			status =connection.sendData( strSend.getBytes(), 120000 );
			if( status != 0 ){
				return status;
			}
			status = connection.receiveData( recvBuf, 120000 );
			if( status != 0 ){
	    		return status;
	    	}
			strRecv = new String(recvBuf.data);
			LorriTorLog.logInfo(TAG, strRecv);
			
	    }
	    catch( UiException e )
	    {
	    	e.printStackTrace();
    		status = 1;
	    }
	    catch( QueryException e )
	    {
    		e.printStackTrace();
    		status = 1;
	    }
	    catch( Exception e )
	    {
    		e.printStackTrace();
    		status = 1;
	    }
	    closeBluetooth(false);
	    
	    LorriTorLog.logInfo(TAG, "Exit function ChangeLanguage");
	    return status;
	}
	
	/**
	 * Parses pairs of hex digits, upper or lower case, into bytes; str must have even length and
	 * hold only hex digits. E.g. 3c gives 3 and 0x63 - 0x57 = 12, so 0x3C; a 32-character string
	 * gives 16 bytes.
	 */
	private byte[] hexToBytes(String str)
	{
		byte[] ByteRet = new byte[ str.length() / 2 ];
		int iStr;

	    for(int iByte = 0, iChar = 0; iChar < str.length() ; iByte++, iChar+=2)
	    {
	    	iStr = (int)str.charAt(iChar);
	        if( iStr <= 0x39 )
	        {
	        	iStr = ( iStr - 0x30 );
	        }
	        else if( iStr <= 0x46 )
	        {
	        	iStr = ( iStr - 0x37 );
	        }
	        else if( iStr <= 0x66 )
	        {
	        	iStr = ( iStr - 0x57 );
	        }
	        ByteRet[iByte] = (byte)iStr;

	        iStr = (int)str.charAt( iChar+1 );
	        if( iStr <= 0x39 )
	        {
	        	iStr = ( iStr - 0x30 );
	        }
	        else if( iStr <= 0x46 )
	        {
	        	iStr = ( iStr - 0x37 );
	        }
	        else if( iStr <= 0x66 )
	        {
	        	iStr = ( iStr - 0x57 );
	        }
	        // The first digit was stored alone, so shifting it four bits left and OR-ing the
	        // second digit forms the byte.
	        ByteRet[iByte] = (byte)((ByteRet[iByte] << 4) | iStr);
	    }
		return ByteRet;
	}
	
	//字符串转为unicode字符
	private byte[] stringToUnicodeBytes(String strSrc ){
		// Encodes strSrc for OBEX name headers with the charset named UNICODE: an empty string
		// gives an empty array, otherwise the encoder's first two bytes are dropped, the bytes of
		// each 2-byte unit are swapped and the last two bytes are zeroed. The array keeps the
		// encoder's length, so the freed slot becomes the terminator, e.g. 6 encoder bytes for a
		// 2-character name give 4 name bytes then 00 00. Returns null if the charset is missing or
		// yields no more than 2 bytes, and callers turn null into 1.
		byte[] byteRet=null;
	    
	    if (strSrc.length() == 0){
	    	return new byte[0];
	    }
	    try {
			byte[] byteTemp = strSrc.getBytes("UNICODE");
			if( byteTemp.length > 2 ){
				byteRet = new byte[byteTemp.length];
				System.arraycopy( byteTemp, 2 , byteRet, 0, byteTemp.length - 2 );
			    for (int i = 0; i < byteRet.length -1; i+=2 )
				{
				    byte ByteTmp = byteRet[i+1];
				    byteRet[i+1] = byteRet[i];
				    byteRet[i] = ByteTmp;
				}
				byteRet[ byteRet.length - 2] = 0;
				byteRet[ byteRet.length - 1] = 0;
			}
		} catch ( UnsupportedEncodingException e ) {
			LorriTorLog.logErrorWithThrowable(TAG, e.getMessage(), e.getCause());
		}
		return byteRet;
	}
	/**
	 * Empties createdPaths from the end, deleting each path and asking the media scanner to rescan
	 * it. Newest-first matters because File.delete removes a directory only when it is empty, and
	 * files are recorded after any directory this run created for them.
	 */
	private void deleteCreatedFiles(){
		File currentFile;
		
		while( !createdPaths.isEmpty() ){
			int iPos = createdPaths.size()-1;
			String strFile = (String)createdPaths.get(iPos);
			currentFile = new File(strFile);
			currentFile.delete();
			createdPaths.remove(iPos);
			context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strFile)));
		}
	}
	
	/**
	 * Ends the OBEX session with a DISCONNECT carrying the connection id and strObexTarget as the
	 * 0x4A header, added even when empty. Returns 0, a transport status, or 1 when the reply does
	 * not parse or the packet cannot be built.
	 */
	private int obexDisconnect(String strObexTarget){
		int status;
		IntegerHeader sourceHeader;
		byte[] byteSendPkg;
		ResponseBuffer recvBuf;
		byte[] ByteObex_Target;
		
		LorriTorLog.logInfo(TAG, "enter function Obex_DisConnect");
		recvBuf = new ResponseBuffer();
		responseParser.clearHeaders();
		responseParser.setOpcode((byte) 0x81);
        //add the connection id header
		sourceHeader = (IntegerHeader)requestBuilder.findHeader((byte) 0xCB);
		responseParser.addIntegerHeader((byte) 0xCB, sourceHeader.getValue());
		
		//set the target
		ByteObex_Target = strObexTarget.getBytes();
		responseParser.addValueHeader( (byte) 0x4A, ByteObex_Target );
	
		byteSendPkg = responseParser.serialize( 0, true );
		if( byteSendPkg != null && byteSendPkg.length >0 ){
			try {
				logBytes(TAG, byteSendPkg);
				status = connection.sendData( byteSendPkg, 120000 );
				if( status != 0 ){
					return status;
				}
				status = connection.receiveData( recvBuf, 120000 );
				if( status != 0 ){
					return status;
				}
				logBytes(TAG, recvBuf.data);
			} 
			catch ( QueryException e ) 
			{
				e.printStackTrace();
				return 1;
			}
			if( responseParser.parseResponse( recvBuf.data, 0 ) == false ){
				status = 1;
			}else{
				LorriTorLog.logInfo(TAG, "exit function Obex_DisConnect, iRet = "+String.valueOf(status));
			}
		}
		else{
			status = 1;
		}
		return status;
	}

	/**
	 * Rollback for getFile: closes and deletes the in-progress file when both currentFile and
	 * outputStream are set, then deletes every path in createdPaths, so one failed download
	 * removes everything this run has saved.
	 */
	private void cleanupFile(){
		if(currentFile != null && outputStream != null){
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			currentFile.delete();
			outputStream = null;
			currentFile = null;
		}
		
		deleteCreatedFiles();
	}
	
	/**
	 * Installs an ObexFileFrameChecker on the connection; doTask calls this after connecting and
	 * before the first OBEX packet.
	 */
	protected void ensureDefaultSmsApp() {
        connection.setDataChecker( new ObexFileFrameChecker( this ) );
    }
	
	/**
	 * Runs one transfer: resets per-run state, loads the config, optionally switches the language,
	 * connects, finds the remote roots, builds every folder tree, then downloads into the local
	 * directory and disconnects. Any failure leaves the readContent block by break, so the
	 * language restore and closeBluetooth below still run. All trees are built before any download
	 * so totalBytes and fileCount are complete when getFile computes progress. A UiException sets
	 * retryPending and error code 103, any other caught exception error code 1.
	 */
	@Override
	protected void doTask() {
		int status = 0;
		this.errorCode = 0;

        // These lists and counters live on the object, so each run clears them to avoid mixing in
        // results from an earlier run.
        extensionNames.clear();
        defaultDirs.clear();
        folderPaths.clear();
        createdPaths.clear();
        bytesReceived = 0;
        totalBytes = 0;
        filesReceived = 0;
        fileCount = 0;
        
		try{
			
			LorriTorLog.logInfo(TAG, "Enter function DoComm");
			status = loadConfig( moduleInfo );
			if ( status != 0 ){
				this.errorCode = status;
				LorriTorLog.logError(TAG, "fail in loading config");
				return;
			}
			
			if( clanEnabled ){
				status = changeLanguage( "en" );
				
				if ( status != 0 ){
					this.errorCode = status;
					LorriTorLog.logError(TAG, "fail in changing language");
					return;
				}
			}
			
			if (this.state == 0) {
                this.errorCode = 4;
                throw new CancelException();
            }
			
			LorriTorLog.logInfo(TAG, "OpenPort");
	    	// Opens the connection used for the whole OBEX transfer.
	    	connectFirstUuid();
	    	LorriTorLog.logInfo(TAG, "SetIsCompleted");
	    	ensureDefaultSmsApp();
	    	LorriTorLog.logInfo(TAG, "Begin to read user content");
			
			// The fixed 32-digit hex string becomes the 16-byte target header of the CONNECT.
			status = ObexConnect( "F9EC7BC4953c11d2984E525400DC9E09" , obexTarget );
			checkResult(status, 1);
			readContent: {
				if( status != 0 ){
					this.errorCode = status;
					LorriTorLog.logError(TAG, "fail in connecting obex server");
					break readContent;
				}
				if (this.state == 0) {
	                this.errorCode = 4;
	                throw new CancelException();
	            }
				// With clanEnabled the roots come straight from the config; otherwise they are
				// read from the phone's capability XML.
				if( clanEnabled ){
					for(int i=0; i< defaultDirs.size(); i++){
						folderPaths.add((String)defaultDirs.get(i));
					}
				}else{
					status = getCapability("", "x-obex/capability", obexTarget);
						
					if ( status != 0 ){
						this.errorCode = status;
						LorriTorLog.logError(TAG, "fail in getting x-obex/capability ");
						break readContent;
					}
				}
				if (this.state == 0) {
	                this.errorCode = 4;
	                throw new CancelException();
	            }
				ObexFileEntry objRootNode;
				ArrayList rootNodeList = new ArrayList();
				String[] strPathArray;
				String strPathSeparator;
				for(int i=0; i< folderPaths.size(); i++){
					objRootNode =  new ObexFileEntry(this);
					strPathSeparator = pathSeparator;
					if( strPathSeparator.equals("\\") ){
						strPathSeparator = "\\\\";
					}
					// The root node's name is the last segment of its remote path, e.g.
					// /Phone/Images gives Images; split drops trailing empties, so /Phone/Images/
					// gives the same.
					strPathArray = ((String)folderPaths.get(i)).split( strPathSeparator );
					objRootNode.name = strPathArray[strPathArray.length-1];
					objRootNode.path = (String)folderPaths.get(i);
					// The listing type is passed as getFolderStructure's first argument, so it
					// becomes the type header of each listing GET.
					status = this.getFolderStructure("x-obex/folder-listing", obexTarget, objRootNode);
					if( status != 0 ){
						break;
					}
					
					// add folder path to the rootNodeList
					rootNodeList.add(objRootNode);
				}
				if ( status != 0 ){
					this.errorCode = status;
					LorriTorLog.logError(TAG, "fail in getting folder structure ");
					break readContent;
				}
				
				// generate a root directory at the SDCard
				String strCreatePath = Environment.getExternalStorageDirectory().getPath() + "/" + modelName.replace(",", "") + "DCIM";
				strCreatePath = strCreatePath.replace(" ", "");
				File objDir = new File(strCreatePath);
				if(!objDir.exists()){
					objDir.mkdir();
					// Recorded only when created here, so rollback never removes a directory that
					// already existed.
					createdPaths.add(strCreatePath);
				}

				ObexFileEntry currentNode;
				String strChildPath;
				for( int i=0; i< rootNodeList.size(); i++ ) {
					currentNode =  (ObexFileEntry)rootNodeList.get(i);
		        	// Each root mirrors into its own subfolder of the local root.
		        	strChildPath = strCreatePath + "/" + localFolderName(currentNode.name);
		        	strChildPath = strChildPath.replace(" ", "");
		        	status = this.getFilesByFolderStructure("x-obex/folder-listing", obexTarget, currentNode, strChildPath);
		        	if (status != 0) {
		    			break;
		            }
		        }
				if( status != 0 ){
					this.errorCode = status;
					LorriTorLog.logError(TAG, "fail in getting files ");
					break readContent;
				}
				// Reached only when every root was downloaded; the failure paths leave by break
				// without sending a DISCONNECT.
				this.obexDisconnect("PC Suite");
			}
			
			LorriTorLog.logInfo(TAG, "Exit function DoComm");
        } catch (UiException e) {
        	this.retryPending = true;
        	this.reportError(1);
        	this.errorCode = 103;
        } catch (Exception e) {
        	e.printStackTrace();
        	this.reportError(1);
            this.errorCode = 1;
        }
		// Restores the language only if changeLanguage changed it; runs after breaks and caught
		// exceptions, but not after the early returns above.
		if (clanEnabled && previousLanguage.length() > 0) {
			changeLanguage(previousLanguage);
		}
		closeBluetooth(false);
    }

	/**
	 * Installs an ObexOkChecker on the connection; changeLanguage calls this right after
	 * connecting, before the AT exchange.
	 */
	protected void startDisconnectTask()
    {
        connection.setDataChecker( new ObexOkChecker( this ) );
    }
}
