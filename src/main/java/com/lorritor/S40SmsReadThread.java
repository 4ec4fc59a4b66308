/*
 * Reads SMS messages from a Nokia S40 phone over an OBEX session and hands each one to the
 * callback as a tagged byte record. doTask drives the sequence: load the configuration, open the
 * link and install the length filter, connect with retries, fetch the capability XML to find the
 * messages folder, then walk each configured box with SetPath, folder-listing and Get requests
 * before disconnecting. The connect reply kept in requestPacket supplies the connection id that
 * every later request copies, so obexConnect must succeed before any other OBEX call. All later
 * commands share commandPacket, which is cleared before each build and overwritten by each parsed
 * reply. Cancellation is polled through state and surfaces as CancelException with errorCode 4.
 */
package com.lorritor;

import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.fbus.FBusBox;
import com.lorritor.fbus.FBusConfig;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 读取Nokia S40手机短信线程
 */
public class S40SmsReadThread extends BaseReadThread {

    /**
     * Gates logHexDump; it starts false and nothing in this class sets it, so dumps appear only if
     * something else enables it.
     */
    private boolean dumpEnabled = false;
    /**
     * Messages folder taken from the capability XML by getCapability. It stays empty when no entry
     * is found, and doTask then uses each box value as the path unchanged.
     */
    private String folderPath = "";

    /**
     * Holds the Connect request and, after parseConnectHeader, the phone's reply; later methods
     * read the connection id header (0xCB) from it.
     */
    private ConnectPacket requestPacket = new ConnectPacket();
    /**
     * Reused for Get, SetPath and Disconnect requests. parseResponse writes the reply into the
     * same object, so afterwards its opcode is the response code and its headers are the reply
     * headers.
     */
    private ObexPacket commandPacket = new ObexPacket();

    /**
     * 构造函数，调用父类初始化方法
     *
     * @param session 同步的session
     */
    public S40SmsReadThread(SyncSession session) {
        super(session);
    }

    /**
     * OBEX连接函数
     *
     * @param strTarget OBEX连接目标
     * @param strWho    接收方
     * @return 命令执行结果
     */
    private int obexConnect(String strTarget, String strWho) {
        // Builds a Connect request with a Target header decoded from the hex GUID and a Who
        // header, sends it, and parses the reply into requestPacket. Returns 0 on success and the
        // connection's code if sending or receiving fails. Returns 1 for a transport exception, an
        // empty packet or an unparseable reply.
        LorriTorLog.logInfo("S40SmsReadThread", "enter function Obex_Connect");

        //打包待发送的命令包
        requestPacket.clearHeaders();
        requestPacket.setOpcode((byte) 0x80);
        // hexToBytes needs an even-length hex string; for example, "0A1B" becomes the two bytes
        // 0x0A and 0x1B.
        byte[] target = hexToBytes(strTarget);
        requestPacket.addValueHeader((byte) 0x46, target);
        // getBytes() with no charset argument uses the platform default encoding.
        byte[] who = strWho.getBytes();
        requestPacket.addValueHeader((byte) 0x4A, who);

        byte data[] = requestPacket.toBytes(true);

        ResponseBuffer receiveBuffer;
        int iRes;
        if (data != null && data.length > 0) {
            // 初始化接收缓冲区
            receiveBuffer = new ResponseBuffer();

            try {
                logHexDump("S40SmsReadThread", data);
                // 发送命令给手机
                iRes = connection.sendData(data, 120000);
                // A nonzero result from the connection is passed straight up, and doTask then
                // retries the connect.
                if (iRes != 0) {
                    return iRes;
                }

                // 接收数据
                iRes = connection.receiveData(receiveBuffer, 120000);
                if (iRes != 0) {
                    return iRes;
                }

                logHexDump("S40SmsReadThread", receiveBuffer.data);
            } catch (QueryException ex) {
                ex.printStackTrace();
                LorriTorLog.logInfo("S40SmsReadThread", "exit function Obex_Connect, fail in sending or receiving data");
                return 1;
            }

            // Parsing into requestPacket is what makes the connection id available; obexGet,
            // obexSetPath and obexDisconnect all look it up there.
            boolean bRes = requestPacket.parseConnectHeader(receiveBuffer.data);
            if (bRes == false) {
                LorriTorLog.logInfo("S40SmsReadThread", "received data is incorrect");
                return 1;
            }

            // iRes is 0 here because both transfer results were checked above.
            LorriTorLog.logInfo("S40SmsReadThread", "exit function Obex_Connect, iRet = " + String.valueOf(iRes));
        } else {
            LorriTorLog.logInfo("S40SmsReadThread", "exit function Obex_Connect, function getObexPkgStream fails");
            return 1;
        }

        return 0;
    }

    /**
     * 获取x-obex/capability命令
     *
     * @param strName 名称
     * @param strType 类别
     * @param strWho  接收方
     * @return 命令执行结果
     * @throws CancelException
     */
    private int getCapability(String strName, String strType, String strWho) throws CancelException {
        // Fetches the capability object with obexGet and scans its XML for the folder-browsing
        // service entry that names the messages folder in device memory. On a match it sets
        // folderPath and returns 0. If the XML parses but holds no such entry, it still returns 0
        // and folderPath stays empty. Parser errors give 1, and a failed Get returns obexGet's
        // code.
        String strValue;
        int iRes;
        int index;
        Node node;
        Node node1;
        NodeList nodeList1;
        LorriTorLog.logInfo("S40SmsReadThread", "enter function GetCapability");

        // 初始化接收缓冲区
        ResponseBuffer receiveBuffer = new ResponseBuffer();

        // 获取文件
        iRes = obexGet(strName, strType, strWho, receiveBuffer);
        checkResult(iRes, 1);
        if (iRes != 0) {
            LorriTorLog.logWarn("S40SmsReadThread", "fail in getting x-obex/capability");
        } else {
            // 解析
            try {
                // 分析接收到的数据中XML内容
                String strXML = new String(receiveBuffer.data);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                InputSource input = new InputSource();
                // The raw bytes go to the parser as a byte stream, so the parser chooses the
                // character encoding from the XML itself.
                input.setByteStream(new ByteArrayInputStream(receiveBuffer.data));

                Document doc = builder.parse(input);

                // Only direct children of the root element are visited, so Service elements nested
                // deeper are not seen.
                NodeList service = doc.getDocumentElement().getChildNodes();

                for (int i = 0; i < service.getLength(); i++) {
                    node = service.item(i);
                    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                        // compareToIgnoreCase returning 0 means a case-insensitive match, so
                        // "service" or "SERVICE" also count.
                        if (node.getNodeName().compareToIgnoreCase("Service") == 0) {
                            node1 = null;
                            nodeList1 = node.getChildNodes();
                            boolean bFolderBrowsing = false;
                            // The first pass looks only at the first Name child and stops there.
                            // The service is kept only when that name is "Folder-Browsing".
                            for (index = 0; index < nodeList1.getLength(); index++) {
                                node1 = nodeList1.item(index);
                                if (node1 != null && node1.getNodeType() == Node.ELEMENT_NODE) {
                                    if (node1.getNodeName().compareToIgnoreCase("Name") == 0) {
                                        strValue = "";
                                        if (node1.getFirstChild() != null) {
                                            strValue = node1.getFirstChild().getNodeValue();
                                        }

                                        if (strValue.length() > 0 && strValue.compareToIgnoreCase("Folder-Browsing") == 0) {
                                            bFolderBrowsing = true;
                                        }

                                        break;
                                    }
                                }
                            }

                            if (bFolderBrowsing == false) {
                                continue;
                            }

                            boolean bGotFolderPath = false;
                            // This second pass reads each Ext element on its own, so XNam, the
                            // Folder= value and the MemType= value must all sit in one Ext to
                            // match.
                            for (index = 0; index < nodeList1.getLength(); index++) {
                                node1 = nodeList1.item(index);
                                if (node1 != null && node1.getNodeType() == Node.ELEMENT_NODE) {
                                    if (node1.getNodeName().compareToIgnoreCase("Ext") == 0) {
                                        NodeList nodeList2 = node1.getChildNodes();

                                        String strFolderPath = "";
                                        String strXnam = "";
                                        String strXval = "";
                                        // Within one Ext, a later XNam or XVal overwrites an
                                        // earlier one of the same kind. An XVal that contains
                                        // neither "Folder=" nor "MemType=" is ignored.
                                        for (int j = 0; j < nodeList2.getLength(); j++) {
                                            node = nodeList2.item(j);
                                            if (node != null) {
                                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                                    if (node.getNodeName().compareToIgnoreCase("XNam") == 0) {
                                                        strValue = "";
                                                        if (node.getFirstChild() != null) {
                                                            strValue = node.getFirstChild().getNodeValue();
                                                        }

                                                        strXnam = strValue;
                                                    } else if (node.getNodeName().compareToIgnoreCase("XVal") == 0) {
                                                        strValue = "";
                                                        if (node.getFirstChild() != null) {
                                                            strValue = node.getFirstChild().getNodeValue();
                                                        }

                                                        if (strValue.indexOf("Folder=") != -1) {
                                                            strFolderPath = strValue;
                                                        } else if (strValue.indexOf("MemType=") != -1) {
                                                            strXval = strValue;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Unlike the element names, these value checks are
                                        // case-sensitive: XNam must be exactly "Messages" and the
                                        // memory value exactly "MemType=DEV".
                                        if (strXnam.length() > 0 && strXnam.compareTo("Messages") == 0) {
                                            if (strXval.length() > 0 && strFolderPath.length() > 0 &&
                                                    strXval.compareTo("MemType=DEV") == 0) {
                                                // Keeps everything after the first "Folder="; for
                                                // example, "Folder=/A/" yields "/A/".
                                                folderPath = strFolderPath.substring(strFolderPath.indexOf("Folder=") + "Folder=".length());
                                                bGotFolderPath = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // The first matching Service ends the scan, and any later ones are
                            // ignored.
                            if (bGotFolderPath) {
                                return 0;
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException ex) {
                ex.printStackTrace();
                LorriTorLog.logErrorWithThrowable("S40SmsReadThread", ex.getMessage(), ex.getCause());
                iRes = 1;
            } catch (org.xml.sax.SAXException ex) {
                ex.printStackTrace();
                LorriTorLog.logErrorWithThrowable("S40SmsReadThread", ex.getMessage(), ex.getCause());
                iRes = 1;
            } catch (IOException ex) {
                ex.printStackTrace();
                LorriTorLog.logErrorWithThrowable("S40SmsReadThread", ex.getMessage(), ex.getCause());
                iRes = 1;
            }

            checkResult(iRes, 2);

            LorriTorLog.logInfo("S40SmsReadThread", "exit function GetCapability");
        }

        return iRes;
    }

    /**
     * 获取OBEX命令执行
     *
     * @param strName  文件名
     * @param strType  类别
     * @param strWho   接受方
     * @param response 返回数据
     * @return 命令执行结果
     * @throws CancelException
     */
    private int obexGet(String strName, String strType, String strWho, ResponseBuffer response) throws CancelException {
        // Sends a Get (opcode 0x03) carrying the connection id, the name as UTF-16LE bytes and
        // optional Type and Who headers, then keeps requesting until the phone signals the last
        // part. Body data from every reply is concatenated into response.data, which is assigned
        // only on success. Returns 0 on success and the connection's code on a transfer failure.
        // Returns 1 for an exception, an unparseable reply, an unknown response code or a
        // serialization failure.
        int iRes = 1;
        LorriTorLog.logInfo("S40SmsReadThread", "enter function Obex_Get");

        ResponseBuffer receiveBuffer = new ResponseBuffer();

        //初始化commandPacket
        commandPacket.clearHeaders();
        commandPacket.setOpcode((byte) 0x03);

        //打包获取命令包
        IntegerHeader idHeader = (IntegerHeader) requestPacket.findHeader((byte) 0xCB);
        // Needs a prior successful obexConnect, since the connection id is copied from the connect
        // reply held in requestPacket.
        commandPacket.addIntegerHeader((byte) 0xCB, idHeader.getValue());

        // An empty name yields a zero-length Name header, which readSmsFolder uses to list the
        // current folder.
        byte[] fileName = toUtf16LeBytes(strName);
        if (fileName != null) {
            commandPacket.addByteSequenceHeader((byte) 0x01, fileName);

            // Type and Who are left out when empty, so a message Get from readSmsFolder carries
            // only the id, the name and Who.
            if (strType.length() > 0) {
                byte[] type = strType.getBytes();
                commandPacket.addValueHeader((byte) 0x42, type);
            }

            if (strWho.length() > 0) {
                byte[] who = strWho.getBytes();
                commandPacket.addValueHeader((byte) 0x4A, who);
            }

            //序列化packet，生成byte数组数据
            byte[] data = commandPacket.serialize(0, true);
            if (data != null && data.length > 0) {

                //文件内容缓冲区
                ArrayList contentBufferList = new ArrayList();

                // Each pass sends the current request: the first pass sends the full Get, and
                // later passes send the short continuation built at the bottom of the loop.
                while (true) {
                    //判断是否取消
                    if (state == 0) {
                        // 4 is the error code this class sets whenever it detects a cancellation.
                        errorCode = 4;
                        throw new CancelException();
                    }

                    try {
                        logHexDump("S40SmsReadThread", data);
                        // 发送命令给手机
                        iRes = connection.sendData(data, 120000);
                        if (iRes != 0) {
                            return iRes;
                        }

                        // 接收数据
                        iRes = connection.receiveData(receiveBuffer, 120000);
                        if (iRes != 0) {
                            return iRes;
                        }

                        logHexDump("S40SmsReadThread", receiveBuffer.data);
                    } catch (QueryException ex) {
                        ex.printStackTrace();
                        return 1;
                    }
                    //解析包头
                    boolean bRes = commandPacket.parseResponse(receiveBuffer.data, 0);
                    if (bRes == false) {
                        return 1;
                    }

                    //根据响应码判断是否为最后一个包
                    boolean bFinal = false;
                    byte byteErrCode = commandPacket.getOpcode();
                    // Masking with 0x7f drops the final bit, so 0xA0 and 0x20 both mean done,
                    // while 0x90 and 0x10 mean more is coming. Any other code ends the transfer
                    // with 1.
                    if ((byteErrCode & 0x7f) == 0x20) {
                        bFinal = true;
                    } else if ((byteErrCode & 0x7f) == 0x10) {
                        bFinal = false;
                    } else {
                        LorriTorLog.logInfo("S40SmsReadThread", "byteErrCode = " + String.valueOf(byteErrCode));
                        return 1;
                    }

                    //保存真正的文件内容
                    ValueHeader body = (ValueHeader) commandPacket.findHeader((byte) 0x48);
                    // Header 0x48 and then header 0x49 are both collected from each reply, so a
                    // reply carrying either one contributes its bytes in that order.
                    if (body != null) {
                        contentBufferList.add(body.getData());
                    }

                    body = (ValueHeader) commandPacket.findHeader((byte) 0x49);
                    if (body != null) {
                        contentBufferList.add(body.getData());
                    }

                    //完成，计算文件大小，分配数组
                    if (bFinal == true) {
                        // Takes two passes: it sums the chunk lengths, then copies each chunk at
                        // the running offset. Chunks of 100 and 40 bytes give a 140-byte array
                        // with the second chunk at offset 100. A final reply with no body headers
                        // gives a zero-length array.
                        int totalSize = 0;
                        int count = contentBufferList.size();
                        for (int i = 0; i < count; i++) {
                            totalSize += ((byte[]) contentBufferList.get(i)).length;
                        }

                        response.data = new byte[totalSize];
                        totalSize = 0;

                        for (int i = 0; i < count; i++) {
                            System.arraycopy(contentBufferList.get(i), 0, response.data, totalSize, ((byte[]) contentBufferList.get(i)).length);
                            totalSize += ((byte[]) contentBufferList.get(i)).length;
                        }

                        contentBufferList.clear();

                        //退出
                        break;
                    }

                    //初始化commandPacket
                    commandPacket.clearHeaders();
                    // Continuation requests carry only the connection id, because the name and
                    // type went in the first request.
                    commandPacket.setOpcode((byte) 0x03);

                    //再次打包获取命令包
                    commandPacket.addIntegerHeader((byte) 0xCB, idHeader.getValue());

                    //序列化packet，生成byte数组数据
                    data = commandPacket.serialize(0, true);
                    if (data == null || data.length <= 0) {
                        LorriTorLog.logInfo("S40SmsReadThread", "fail in packing getting command");
                        return 1;
                    }
                }

                LorriTorLog.logInfo("S40SmsReadThread", "exit function Obex_Get, iRet = " + String.valueOf(iRes));
                return iRes;
            }
        }

        // Reached when the name cannot be encoded or the first request serializes to nothing.
        return 1;
    }

    /**
     * 获得短信列表
     *
     * @param strName   短信文件名
     * @param strType   短信类型
     * @param strWho    接收方
     * @param fileNames 存放文件名
     * @param fileOrFolderNames 存放文件夹名
     * @return 命令执行结果
     * @throws CancelException
     */
    private int getSmsList(String strName, String strType, String strWho, ArrayList fileNames, ArrayList fileOrFolderNames) throws CancelException {
        // Lists the current folder with obexGet and parses the listing XML. It adds the names of
        // readable file elements to fileNames and of readable folder elements to
        // fileOrFolderNames. An entry counts as readable when its user-perm attribute contains R
        // in either case; a missing attribute reads as "", so that entry is skipped. Returns
        // obexGet's code on a failed transfer and 1 on a parse error.
        LorriTorLog.logInfo("S40SmsReadThread", "enter function GetSMSList");
        int iRes = 0;
        ResponseBuffer receiveBuffer = new ResponseBuffer();

        // 获取短信列表
        iRes = obexGet(strName, strType, strWho, receiveBuffer);
        checkResult(iRes, 1);
        if (iRes == 0) {
            // 解析
            try {
                // 分析接收到的数据中XML内容
                String strXML = new String(receiveBuffer.data);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // Unlike getCapability, this decodes the bytes with the platform default charset
                // before parsing and hands the parser characters, so an encoding declared in the
                // XML does not steer decoding.
                Document doc = builder.parse(new InputSource(new StringReader(strXML)));

                NodeList folderlistingList = doc.getDocumentElement().getChildNodes();

                // Only direct children of the root are examined; readSmsFolder walks the
                // subfolders later.
                for (int i = 0; i < folderlistingList.getLength(); i++) {
                    Node node = folderlistingList.item(i);
                    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                        // Element names match case-insensitively, and elements other than file and
                        // folder are ignored.
                        if (node.getNodeName().compareToIgnoreCase("file") == 0) {
                            // file node
                            String strFileName = getAttribute(node, "name");
                            // user has the permission to read it?
                            String strPermission = getAttribute(node, "user-perm");
                            if (strPermission.indexOf("R") != -1 || strPermission.indexOf("r") != -1) {
                                fileNames.add(strFileName);
                            }
                        } else if (node.getNodeName().compareToIgnoreCase("folder") == 0) {
                            String strFileName = getAttribute(node, "name");
                            String strPermission = getAttribute(node, "user-perm");
                            if (strPermission.indexOf("R") != -1 || strPermission.indexOf("r") != -1) {
                                fileOrFolderNames.add(strFileName);
                            }
                        }
                    }// if node
                }// for node
            } catch (ParserConfigurationException ex) {
                LorriTorLog.logErrorWithThrowable("S40SmsReadThread", ex.getMessage(), ex.getCause());
                iRes = 1;
            } catch (org.xml.sax.SAXException ex) {
                LorriTorLog.logErrorWithThrowable("S40SmsReadThread", ex.getMessage(), ex.getCause());
                iRes = 1;
            } catch (IOException ex) {
                LorriTorLog.logErrorWithThrowable("S40SmsReadThread", ex.getMessage(), ex.getCause());
                iRes = 1;
            }

            checkResult(iRes, 2);

            LorriTorLog.logInfo("S40SmsReadThread", "exit function GetSMSList");
        } else {
            LorriTorLog.logWarn("S40SmsReadThread", "fail in getting sms list");
        }

        return iRes;
    }

    /**
     * 设置OBEX路径
     *
     * @param array  路径列表
     * @param strWho 接收方
     * @return 命令执行结果
     * @throws CancelException
     */
    private int obexSetPath(ArrayList array, String strWho) throws CancelException {
        // Walks down from the top to the folder named by the list, sending one SetPath request per
        // element, each with the element as its Name header. Lists built in doTask start with "",
        // so the first request carries an empty name, which in OBEX SetPath selects the root. For
        // example, ["", "A", "B"] sends three requests: root, then A, then B. Returns 0 when every
        // reply parses; otherwise it returns the first failing code and leaves the phone in
        // whatever folder it reached.
        LorriTorLog.logInfo("S40SmsReadThread", "enter function Obex_SetPath");
        int iRes = 0;

        ResponseBuffer receiveBuffer = new ResponseBuffer();

        IntegerHeader idHeader = (IntegerHeader) requestPacket.findHeader((byte) 0xCB);
        String fullPath = "";
        for (Iterator iterator = array.iterator(); iterator.hasNext(); ) {
            //判断是否取消
            if (state == 0) {
                errorCode = 4;
                throw new CancelException();
            }

            String strPath = (String) iterator.next();

            LorriTorLog.logInfo("S40SmsReadThread", "current path: " + strPath);
            // fullPath is used only for the log line after the loop.
            fullPath += "/" + strPath;

            //初始化commandPacket
            commandPacket.clearHeaders();
            // 0x85 is the SetPath opcode with the final bit set.
            commandPacket.setOpcode((byte) 0x85);

            //打包获取命令包
            commandPacket.addIntegerHeader((byte) 0xCB, idHeader.getValue());

            byte[] stringData;
            if (strPath.length() == 0) {
                // Both branches give a zero-length array for an empty string. toUtf16LeBytes
                // returns null only when the UNICODE charset is unavailable.
                stringData = "".getBytes();
            } else {
                stringData = toUtf16LeBytes(strPath);
            }

            if (stringData == null) {
                return 1;
            }

            commandPacket.addByteSequenceHeader((byte) 0x01, stringData);
            byte[] who = strWho.getBytes();
            commandPacket.addValueHeader((byte) 0x4A, who);

            //序列化packet，生成byte数组数据
            byte[] serializedData = commandPacket.serialize(0, true);

            if (serializedData == null || serializedData.length <= 0) {
                return 1;
            }

            // 在包长度之后插入flags和constants两个字节
            byte[] data = new byte[serializedData.length + 2];
            System.arraycopy(serializedData, 0, data, 0, 1);
            System.arraycopy(serializedData, 3, data, 5, serializedData.length - 3);
            // The length is written big-endian from the enlarged size, and only its low 16 bits
            // fit in the two bytes.
            data[1] = (byte) (((data.length) & 0x0000FF00) >> 8 & 0xFF);
            data[2] = (byte) ((data.length) & 0xFF);
            // data[3] is the flags byte and data[4] the constants byte. In OBEX SetPath, flag bit
            // 0x02 asks the phone not to create a missing folder.
            data[3] = 0x02;
            data[4] = 0x00;

            try {
                logHexDump("S40SmsReadThread", data);
                // 发送命令给手机
                iRes = connection.sendData(data, 120000);
                if (iRes != 0) {
                    return iRes;
                }

                // 接收数据
                iRes = connection.receiveData(receiveBuffer, 120000);
                if (iRes != 0) {
                    return iRes;
                }

                logHexDump("S40SmsReadThread", receiveBuffer.data);
            } catch (QueryException ex) {
                ex.printStackTrace();
                return 1;
            }

            boolean bRes = commandPacket.parseResponse(receiveBuffer.data, 0);
            if (bRes == false) {
                return 1;
            }
        }

        LorriTorLog.logInfo("S40SmsReadThread", "full path is : " + fullPath);
        LorriTorLog.logInfo("S40SmsReadThread", "exit function Obex_SetPath, iRet = " + String.valueOf(iRes));

        return 0;
    }

    /**
     * 读取短信盒内的短信，递归
     *
     * @param path    路径列表
     * @param strWho  接收方
     * @param strType 列表类型
     * @param type    短信类型
     * @param strName 短信盒名称
     * @return 命令执行结果
     * @throws CancelException
     * @throws UnsupportedEncodingException
     */
    private int readSmsFolder(ArrayList path, String strWho, String strType, Integer type, String strName) throws CancelException, UnsupportedEncodingException {
        //修改当前path路径
        int iRet = obexSetPath(path, strWho);
        // Moves to the folder given by path, lists it, and emits every readable message file
        // through callback.onData. It then recurses into each readable subfolder, with path
        // extended by that subfolder's name. Every path list starts with "", so each call,
        // recursive ones included, walks from the root again, and the next sibling does not depend
        // on where a child ended. The first nonzero result stops the walk and is returned;
        // errorCode is set in the call where the step failed.
        checkResult(iRet, 1);
        if (iRet != 0) {
            errorCode = iRet;
            LorriTorLog.logWarn("S40SmsReadThread", "fail in setting obex path while reading sms, box name is " + strName);
            return iRet;
        }

        //判断是否取消
        if (state == 0) {
            errorCode = 4;
            throw new CancelException();
        }

        //取该路径下的所有文件名列表
        ArrayList fileNames = new ArrayList();
        fileNames.clear();
        ArrayList folderNames = new ArrayList();
        folderNames.clear();
        // The empty name lists the folder just selected, and strType is the folder-listing type
        // from the configuration.
        iRet = getSmsList("", strType, strWho, fileNames, folderNames);
        if (iRet == 0) {
            //依次取文件
            for (int i = 0; i < fileNames.size(); i++) {
                //判断是否取消
                if (state == 0) {
                    errorCode = 4;
                    throw new CancelException();
                }

                // A file whose name is longer than 20 characters and has '1' at index 20 (the 21st
                // character) is skipped without a Get; shorter names always pass this test.
                String fileName = (String) fileNames.get(i);

                //文件名第21个字符为1时跳过该短信
                if ((fileName.length() > 20) && (fileName.substring(20, 21).compareToIgnoreCase("1") == 0)) {
                    continue;
                }

                //获取短信文件内容
                ResponseBuffer receiveBuffer = new ResponseBuffer();
                // The empty type means this Get carries only the connection id, the name and Who.
                iRet = obexGet(fileName, "", strWho, receiveBuffer);
                checkResult(iRet, 1);
                // One failed message aborts the whole folder walk instead of being skipped.
                if (iRet != 0) {
                    errorCode = iRet;
                    LorriTorLog.logWarn("S40SmsReadThread", "fail in getting sms");
                    return iRet;
                }

                //判断文件是否为空
                if (receiveBuffer.data.length == 0) {
                    // A message with no body bytes produces no record.
                    continue;
                }

                //判断是否取消
                if (state == 0) {
                    errorCode = 4;
                    throw new CancelException();
                }

                // The record layout is one type byte from the box id, a two-byte big-endian length
                // of the UTF-8 file name, the name bytes, then the raw file. A 3-byte name and a
                // 10-byte file give a 16-byte record, with bytes 1 and 2 equal to 0 and 3.
                byte[] fileNameBytes = fileName.getBytes("UTF-8");
                int fileNameSize = fileNameBytes.length;
                byte[] smsData = new byte[3 + fileNameSize + receiveBuffer.data.length];
                // byteValue keeps only the low 8 bits of the box id.
                smsData[0] = type.byteValue();
                smsData[1] = (byte) ((fileNameSize >> 8) & 0xff);
                smsData[2] = (byte) ((fileNameSize >> 0) & 0xff);
                System.arraycopy(fileNameBytes, 0, smsData, 3, fileNameSize);
                System.arraycopy(receiveBuffer.data, 0, smsData, 3 + fileNameSize, receiveBuffer.data.length);

                callback.onData(smsData);
            }

            for (Iterator iterator = folderNames.iterator(); iterator.hasNext(); ) {
                String s = (String) iterator.next();
                // The path is cloned so that the child's added element does not change the list
                // used for later siblings.
                ArrayList array = (ArrayList) path.clone();
                array.add(s);
                // A failure in any subfolder stops the remaining siblings, and its code is
                // returned unchanged.
                iRet = readSmsFolder(array, strWho, strType, type, strName);
                if (iRet != 0) {
                    break;
                }
            }

            return iRet;
        } else {
            errorCode = iRet;
            LorriTorLog.logWarn("S40SmsReadThread", "fail in getting sms listing");
            return iRet;
        }
    }

    /**
     * Returns the attribute's value, or "" when the node has no attributes or lacks the named one,
     * so callers can use indexOf without a null check.
     */
    private String getAttribute(Node node, String strName) {
        String strValue = "";
        NamedNodeMap attrMap = node.getAttributes();
        if (attrMap != null) {
            Node attrNode = attrMap.getNamedItem(strName);
            if (attrNode != null) {
                strValue = attrNode.getNodeValue();
            }
        }
        return strValue;
    }

    /**
     * 16进制字符串转字节数组
     */
    private byte[] hexToBytes(String hexStr) {
        // Each pair of hex digits becomes one byte, so the length must be even. For "4A", the high
        // digit is 0x34-0x30=4 and the low digit is 0x41-0x37=10, giving 0x4A.
        byte[] resultData = new byte[hexStr.length() / 2];

        for (int index = 0; index < hexStr.length(); index += 2) {
            int high = hexStr.charAt(index);
            int low = hexStr.charAt(index + 1);

            // The ranges are tested in order, so digits, upper-case letters and lower-case letters
            // each map to 0 through 15; for example, 'a' gives 0x61-0x57=10.
            if (high <= '9') {
                high -= 0x30;
            } else if (high <= 'F') {
                high -= 0x37;
            } else if (high <= 'f') {
                high -= 0x57;
            }

            if (low <= '9') {
                low -= 0x30;
            } else if (low <= 'F') {
                low -= 0x37;
            } else if (low <= 'f') {
                low -= 0x57;
            }

            resultData[index / 2] = (byte) (high << 4 | low);
        }

        return resultData;
    }

    private byte[] toUtf16LeBytes(String strSource) {
        // An empty string yields an empty array, which obexGet sends as an empty Name header.
        if (strSource.length() == 0) {
            return new byte[0];
        }

        try {
            // Java's UNICODE encoding writes a big-endian byte order mark followed by big-endian
            // UTF-16. The mark is dropped and each byte pair swapped to get little-endian order:
            // "A" encodes as FE FF 00 41, becomes 00 41, then 41 00.
            byte[] data = strSource.getBytes("UNICODE");
            if (data.length > 2) {
                // convert Unicode to UTF16LE
                byte[] pData1 = new byte[data.length - 2];
                System.arraycopy(data, 2, pData1, 0, data.length - 2);
                for (int j = 0; j < pData1.length - 1; j += 2) {
                    byte b0 = pData1[j];
                    pData1[j] = pData1[j + 1];
                    pData1[j + 1] = b0;
                }

                return pData1;
            }
        } catch (java.io.UnsupportedEncodingException ex) {
            LorriTorLog.logErrorWithThrowable("S40SmsReadThread", ex.getMessage(), ex.getCause());
        }

        // Reached only when the encoding is unavailable, because a non-empty string always encodes
        // to more than two bytes; callers treat null as failure.
        return null;
    }

    /**
     * OBEX断开连接
     *
     * @param strWho 接收方
     * @return 命令执行结果
     */
    private int obexDisconnect(String strWho) {
        // Sends Disconnect (opcode 0x81) with the connection id and Who header, reusing
        // commandPacket. Returns 0 when the reply parses, the connection's code on a transfer
        // failure, and 1 otherwise. doTask ignores the result.
        LorriTorLog.logInfo("S40SmsReadThread", "enter function Obex_DisConnect");

        ResponseBuffer receiveBuffer = new ResponseBuffer();

        //初始化对象
        commandPacket.clearHeaders();
        commandPacket.setOpcode((byte) 0x81);

        IntegerHeader idHeader = (IntegerHeader) requestPacket.findHeader((byte) 0xCB);
        commandPacket.addIntegerHeader((byte) 0xCB, idHeader.getValue());

        byte[] who = strWho.getBytes();
        commandPacket.addValueHeader((byte) 0x4A, who);

        //序列化packet，生成byte数组数据
        byte[] data = commandPacket.serialize(0, true);
        int iRes;
        if (data != null && data.length > 0) {
            try {
                logHexDump("S40SmsReadThread", data);
                // 发送命令给手机
                iRes = connection.sendData(data, 120000);
                if (iRes != 0) {
                    return iRes;
                }

                // 接收数据
                iRes = connection.receiveData(receiveBuffer, 120000);
                if (iRes != 0) {
                    return iRes;
                }

                logHexDump("S40SmsReadThread", receiveBuffer.data);
            } catch (QueryException ex) {
                ex.printStackTrace();
                return 1;
            }

            boolean bRes = commandPacket.parseResponse(receiveBuffer.data, 0);
            if (bRes == false) {
                return 1;
            }

            LorriTorLog.logInfo("S40SmsReadThread", "exit function Obex_DisConnect, iRet = " + String.valueOf(iRes));
        } else {
            iRes = 1;
        }

        return (iRes);
    }

    protected void ensureDefaultSmsApp() {
        // Installs an S40SmsLengthFilter as the connection's data checker. doTask calls this after
        // every connectFirstUuid, so each freshly opened link gets the filter before any OBEX
        // traffic.
        this.connection.setDataChecker(new S40SmsLengthFilter(this));
    }

    public void logHexDump(String tag, byte[] data) {
        // Writes the data as debug lines of 16 bytes each: 48 characters of hex, two digits and a
        // space per byte, followed by 16 characters of text.
        if (dumpEnabled) {

            int idx;
            int startIdx;
            int nibble;

            LorriTorLog.logDebug(tag, "Begin");

            char[] lineBuf = new char[48];
            char[] lastChars = new char[16];

            for (idx = 0; idx < lineBuf.length; idx++) {
                lineBuf[idx] = ' ';
            }

            for (idx = 0; idx < lastChars.length; idx++) {
                lastChars[idx] = ' ';
            }

            boolean flag = false;
            int logLen = data.length;
            int lastIdx;

            for (lastIdx = 0; lastIdx < logLen; lastIdx++) {
                // handle the upper nibble
                nibble = (byte) (data[lastIdx] >> 4);
                nibble &= 0x0f;
                startIdx = lastIdx % 16;
                if (nibble <= 9) {
                    // Adding 0x30 turns 0–9 into '0'–'9', and adding 0x37 turns 10–15 into
                    // 'A'–'F'.
                    nibble += 0x30;
                    lineBuf[startIdx * 3] = (char) nibble;
                } else {
                    nibble += 0x37;  // -10 + 'A'
                    lineBuf[startIdx * 3] = (char) nibble;
                }

                // handle the lower nibble
                nibble = data[lastIdx];
                nibble &= 0x0f;
                if (nibble <= 9) {
                    nibble += 0x30;
                    lineBuf[(startIdx * 3) + 1] = (char) nibble;
                } else {
                    nibble += 0x37; // -10 + 'A' 
                    lineBuf[(startIdx * 3) + 1] = (char) nibble;
                }
                lineBuf[(startIdx * 3) + 2] = ' ';
                // Because byte is signed, values from 0x80 upward compare as negative and print as
                // '.', as do values below 0x1e.
                if (data[lastIdx] >= 0x1e) {
                    lastChars[startIdx] = (char) data[lastIdx];
                } else {
                    lastChars[startIdx] = '.';
                }
                // buffer is full
                if ((lastIdx + 1) % 16 == 0) {
                    // After every 16th byte the line is logged and both buffers are reset to
                    // spaces; flag records that nothing is pending.
                    LorriTorLog.logDebug(tag, String.valueOf(lineBuf) + String.valueOf(lastChars));
                    for (idx = 0; idx < lineBuf.length; idx++) {
                        lineBuf[idx] = ' ';
                    }
                    for (idx = 0; idx < lastChars.length; idx++) {
                        lastChars[idx] = ' ';
                    }
                    flag = true;
                } else {
                    flag = false;
                }
            }

            // Logs a partial last line. When the length is a multiple of 16 nothing is pending,
            // and empty data leaves flag false and logs one blank line.
            if (!flag) {
                LorriTorLog.logDebug(tag, String.valueOf(lineBuf) + String.valueOf(lastChars));
            }

            LorriTorLog.logDebug(tag, "End");
        }
    }

    @Override
    protected void doTask() {

        // 错误码初始化为成功
        errorCode = 0;
        // Runs one complete read session. A failure before the box loop sets errorCode and
        // returns. A failing box sets errorCode and stops the loop but still disconnects.
        // Exceptions are mapped to error codes in the catch blocks below.
        try {
            int iRes;
            LorriTorLog.logInfo("S40SmsReadThread", "Enter function DoComm");

            //加载配置信息
            FBusConfig fbusConfig = new FBusConfig();
            // The configuration is loaded for this device address and content type. It supplies
            // the GUID, the Who value, the capability type, the folder-listing type and the list
            // of boxes.
            boolean bLoadConfigSuccess = fbusConfig.LoadConfig(context, "", super.deviceAddress, super.contentType);
            if (!bLoadConfigSuccess) {
                LorriTorLog.logWarn("S40SmsReadThread", "Fail in loading configuration for reading sms from Nokia S40");
                errorCode = 1;
                return;
            }

            //判断是否取消
            if (state == 0) {
                errorCode = 4;
                throw new CancelException();
            }

            //打开端口
            LorriTorLog.logInfo("S40SmsReadThread", "OpenPort");
            connectFirstUuid();

            LorriTorLog.logInfo("S40SmsReadThread", "SetIsCompleted");
            ensureDefaultSmsApp();

            LorriTorLog.logInfo("S40SmsReadThread", "Begin to read sms from Nokia S40 by OBEX");

            // The loop allows four connect attempts, with iRetry from 0 to 3. After each failure,
            // including the last, the link is closed, the thread sleeps 5000 ms, and the link is
            // reopened with the filter reinstalled.
            int iRetry = 0;
            do {
                iRes = obexConnect(fbusConfig.sms.obexGuid, fbusConfig.sms.recipient);
                if (iRes == 0) {
                    break;
                }

                this.closeBluetooth(false);
                LorriTorLog.logInfo("S40SmsReadThread", "fail in connecting obex server and retry, iRetry = " + String.valueOf(iRetry));

                Thread.sleep(5000);

                connectFirstUuid();

                ensureDefaultSmsApp();

                iRetry++;
            }
            while (iRetry <= 3);
            checkResult(iRes, 1);
            if (iRes != 0) {
                errorCode = iRes;
                LorriTorLog.logWarn("S40SmsReadThread", "fail in connecting obex server");
                return;
            }

            //判断是否取消
            if (state == 0) {
                errorCode = 4;
                throw new CancelException();
            }

            // getCapability is sent with an empty name and the configured capability type. Besides
            // its result, it sets the folderPath used below.
            iRes = getCapability("", fbusConfig.sms.obexCapability, fbusConfig.sms.recipient);
            if (iRes != 0) {
                errorCode = iRes;
                LorriTorLog.logWarn("S40SmsReadThread", "fail in getting x-obex/capability ");
                return;
            }
            //判断是否取消
            if (state == 0) {
                errorCode = 4;
                throw new CancelException();
            }

            //轮询所有短信盒
            for (int i = 0; i < fbusConfig.sms.boxes.size(); i++) {
                //判断是否取消
                if (state == 0) {
                    errorCode = 4;
                    throw new CancelException();
                }

                FBusBox box = (FBusBox) fbusConfig.sms.boxes.get(i);

                String path;
                // When the capability XML gave a folderPath, only the last character of the box
                // value is appended to it: folderPath "/A/" with box value "xyz2" gives "/A/2".
                // Otherwise the whole box value is used.
                if (folderPath.length() > 0) {
                    path = folderPath + box.value.substring(box.value.length() - 1);
                } else {
                    path = box.value;
                }

                //打包需读取的短信盒路径列表
                ArrayList array = new ArrayList();
                // The leading "" makes obexSetPath start at the root before entering path.
                array.add("");
                array.add(path);

                // The box id becomes the first byte of every record from this box, and box.name is
                // used only in log messages.
                iRes = readSmsFolder(array, fbusConfig.sms.recipient, fbusConfig.sms.folderListType, Integer.valueOf(box.id), box.name);
                if (iRes != 0) {
                    errorCode = iRes;
                    break;
                }
            }

            //断开OBEX连接
            obexDisconnect(fbusConfig.sms.recipient);
            LorriTorLog.logInfo("S40SmsReadThread", "Exit function DoComm");
        } catch (UiException ex) {
            //更改错误标志位
            retryPending = true;

            // A UiException sets retryPending, reports error 1 and records code 103.
            super.reportError(1);
            errorCode = 103;
        } catch (Exception ex) {
            ex.printStackTrace();

            // A CancelException keeps the errorCode of 4 set where it was thrown. Other
            // exceptions, including an interrupted sleep, are reported and recorded as 1.
            if (!(ex instanceof CancelException)) {
                super.reportError(1);
                errorCode = 1;
            }
        }

        // Runs after the try block finishes normally or after an exception is caught.
        super.closeBluetooth(false);
    }
}
