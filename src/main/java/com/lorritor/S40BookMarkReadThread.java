/*
 * Reads bookmarks from a phone over an object-exchange session carried by the inherited
 * connection, and hands each bookmark file's raw bytes to callback. doTask drives the run: it
 * opens the link, installs a data checker, sends a connect request, fetches the capability XML to
 * learn the bookmark folder, walks that folder tree with readBookmarks, then disconnects and
 * closes the link. Every request after connect reuses the connection ID header held in
 * headerBuilder, and all of them share one requestBuilder, so the calls must run one at a time in
 * that order. The inherited state field is checked between steps; when it is 0 the run stops with
 * errorCode 4.
 */
package com.lorritor;

import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;
import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class S40BookMarkReadThread extends BaseReadThread {

	/**
	 * Holds the connect request and, after parseConnectHeader succeeds, the connect response;
	 * obexGet, setPath and disconnect read the connection ID header (-53) from it, so connect must
	 * succeed before any of them.
	 */
	private ConnectPacket headerBuilder = new ConnectPacket();
	/**
	 * Rebuilt for each GET, SETPATH and DISCONNECT request and also used to parse each response,
	 * so its headers are only valid until the next request is built.
	 */
	private ObexPacket requestBuilder = new ObexPacket();
	/**
	 * Set by getCapability to the text after "Folder=" and passed by doTask to readBookmarks; it
	 * is reset to "" whenever getCapability returns 1.
	 */
	private String bookmarkPath = "";

	public S40BookMarkReadThread(SyncSession sync) {
		super(sync);
	}

	/**
	 * Returns 0 on success, the nonzero code from sendData or receiveData as is, or 1 when packing
	 * fails, the link throws, or the reply does not parse. The target bytes come from the hex
	 * string through hexToBytes, and the app name is sent as platform-default bytes.
	 */
	private int connect(String pHexTarget, String sFriendly) {
		int iRet = 0;
		LorriTorLog.logInfo("S40BkmReadThd",
				"enter function Obex_Connect");
		headerBuilder.clearHeaders();
		headerBuilder.setOpcode((byte) -128);

		byte[] btTarget = hexToBytes(pHexTarget);
		headerBuilder.addValueHeader((byte) 70, btTarget);

		byte[] btFriendly = sFriendly.getBytes();
		headerBuilder.addValueHeader((byte) 74,
				btFriendly);

		byte[] btOutStream = headerBuilder.toBytes(true);
		if (btOutStream == null || btOutStream.length <= 0) {
			iRet = 1;
			LorriTorLog
					.logInfo(
							"S40BkmReadThd",
							"exit function Obex_Connect, function getObexPkgStream fails");
			return iRet;
		}

		ResponseBuffer buffer = new ResponseBuffer();
		try {
			iRet = connection.sendData(btOutStream, 120000);
			if (iRet != 0) {
				return iRet;
			}

			iRet = connection.receiveData(buffer, 120000);
			if (iRet != 0) {
				return iRet;
			}
		} catch (QueryException e) {
			// 与手机连接失败
			e.printStackTrace();
			LorriTorLog
					.logInfo("S40BkmReadThd",
							"exit function Obex_Connect, fail in sending or receiving data");
			iRet = 1;
			return iRet;
		}

		// Parsing into headerBuilder also stores the reply headers, including the connection ID
		// that later requests copy.
		if (!headerBuilder.parseConnectHeader(buffer.data)) {
			iRet = 1;
			LorriTorLog.logInfo("S40BkmReadThd", "received data is incorrect");
		} else {
			LorriTorLog.logInfo("S40BkmReadThd",
					"exit function Obex_Connect, iRet = " + String.valueOf(iRet));
		}

		return iRet;
	}

	/**
	 * Each feature is set in turn, so a parser that rejects one keeps the defaults for that one
	 * and skips any feature after it; the exception is swallowed and the factory is still used.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时保持默认设置
		}
	}

	/**
	 * Returns 0 only when an Ext element whose XNam equals "Bookmarks" (ignoring case) has an XVal
	 * containing "Folder="; bookmarkPath then takes everything after that marker, for example
	 * "x;Folder=abc" gives "abc". A parse error, or a document with no such value, ends with
	 * bookmarkPath cleared and a return of 1.
	 */
	private int getCapability(String sAddress, String sType, String sAppName)
			throws com.lorritor.CancelException {
		int iRet;

		LorriTorLog.logInfo("S40BkmReadThd",
				"enter function GetCapability");

		ResponseBuffer respBuffer = new ResponseBuffer();
		iRet = obexGet(sAddress, sType, sAppName, respBuffer);
		checkResult(iRet, 1);
		if (iRet != 0) {
			LorriTorLog.logDebug("S40BkmReadThd",
					"fail in getting x-obex/capability");
		} else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						respBuffer.data);
				XPath xPath = XPathFactory.newInstance().newXPath();
				Object result = null;

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// Features must be set on the factory before newDocumentBuilder, because a builder
				// takes its settings when it is created.
				disableExternalEntities(factory);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(bais);

				String strXPathExpression = "/Capability/Service";
				result = xPath.evaluate(strXPathExpression, document,
						XPathConstants.NODESET);

				NodeList nodes = (NodeList) result;
				int nServices = nodes.getLength();
				for (int nService = 0; nService < nServices; nService++) {
					result = xPath.evaluate("Ext", nodes.item(nService),
							XPathConstants.NODESET);
					NodeList extNodes = (NodeList) result;
					int nTemp = extNodes.getLength();
					for (int i = 0; i < nTemp; ++i) {
						Node nd = extNodes.item(i);

						Node nodeTemp = (Node) xPath.evaluate("XNam",
								nd, XPathConstants.NODE);

						if (nodeTemp != null) {
							String strTemp = nodeTemp.getTextContent();

							if (strTemp.equalsIgnoreCase("Bookmarks")) {
								result = xPath.evaluate("XVal", nd,
										XPathConstants.NODESET);

								NodeList nValNodes = (NodeList) result;
								int nValNodesLen = nValNodes.getLength();

								for (int j = 0; j < nValNodesLen; ++j) {
									strTemp = nValNodes.item(j).getTextContent();

									int nStart = -1;

									nStart = strTemp.indexOf("Folder=");
									if (-1 != nStart) {
										bookmarkPath = strTemp
												.substring(nStart
														+ "Folder=".length());
										LorriTorLog
												.logInfo(
														"S40BkmReadThd",
														"succeed in getting bookmark path: "
																+ bookmarkPath);
										// Returning here skips the trailing reset of bookmarkPath
										// and iRet, which is why this is the only success exit.
										return 0;
									}
								}
							}
						}
					}
				}
				// Reaching this line means nothing matched; the 0 only feeds checkResult below and
				// is then replaced by 1.
				iRet = 0;
			} catch (Exception e) {
				// 分析x-obex/capability的返回数据发生错误
				e.printStackTrace();
				LorriTorLog.logDebug("S40BkmReadThd", e.getMessage() + e.getCause());
				iRet = 1;
			}
			checkResult(iRet, 2);
			LorriTorLog.logInfo("S40BkmReadThd",
					"exit function GetCapability");

			bookmarkPath = "";
			iRet = 1;
		}

		return iRet;
	}

	/**
	 * Sends a GET with the connection ID, the UTF-16 name, and an optional type and app name, then
	 * keeps sending follow-up GETs while the reply code masked with 0x7F is 16. The data of
	 * headers 72 and 73 from each reply is collected in order and joined into buffer.data once a
	 * 32 arrives. Any other reply code, a parse failure or a link error returns 1 or the link's
	 * own code and leaves buffer untouched.
	 */
	private int obexGet(String name, String type, String appName,
			ResponseBuffer buffer) throws com.lorritor.CancelException {
		int iRet = 1;
		boolean sendNext = false;
		byte[] byteTemp = null;

		LorriTorLog.logInfo("S40BkmReadThd", "enter function Obex_Get");

		ResponseBuffer responseBuffer = new ResponseBuffer();

		requestBuilder.clearHeaders();
		requestBuilder.setOpcode((byte) 3);

		// A null result here means connect was not run or its reply had no connection ID, and the
		// cast-then-getValue would then throw.
		IntegerHeader connHeader = (IntegerHeader) headerBuilder
				.findHeader((byte) -53);
		requestBuilder.addIntegerHeader((byte) -53,
				connHeader.getValue());

		byte[] nameBytes = toUnicodeBytes(name);
		// A null means the UTF-16 encoding failed; an empty name still gives an empty array and
		// goes on.
		if (nameBytes == null) {
			return iRet;
		}
		requestBuilder.addByteSequenceHeader((byte) 1,
				nameBytes);

		if (type.length() > 0) {
			byteTemp = type.getBytes();
			requestBuilder.addValueHeader((byte) 66, byteTemp);
		}

		if (appName.length() > 0) {
			byte[] btFriendly = appName.getBytes();
			requestBuilder.addValueHeader((byte) 74,
					btFriendly);
		}

		byte[] btChunkStream = requestBuilder.serialize(0, true);

		if (btChunkStream == null || btChunkStream.length <= 0) {
			return iRet;
		}

		ArrayList<byte[]> dataList = new ArrayList<byte[]>();
		// The loop only ends through a return or, once state becomes 0, through the
		// CancelException below, so a cancel is noticed between reply packets.
		while (state != 0) {
			try {
				iRet = connection.sendData(btChunkStream, 120000);
				if (iRet != 0) {
					return iRet;
				}

				iRet = connection.receiveData(responseBuffer, 120000);
				if (iRet != 0) {
					return iRet;
				}

			} catch (QueryException e) {
				e.printStackTrace();
				return 1;
			}

			if (!requestBuilder.parseResponse(responseBuffer.data, 0)) {
				return 1;
			}

			// 32: 最后一个包; 16: 还有后续包
			byte byteErrCode = requestBuilder.getOpcode();
			// Masking with 0x7F drops the high bit, so both 0xA0 and 0x20 count as the last
			// packet.
			if ((byteErrCode & 0x7F) == 32) {
				sendNext = false;
			} else if ((byteErrCode & 0x7F) == 16) {
				sendNext = true;
			} else {
				LorriTorLog.logInfo("S40BkmReadThd", "byteErrCode = "
						+ String.valueOf(byteErrCode));
				return 1;
			}

			ValueHeader bodyHeader = (ValueHeader) requestBuilder
					.findHeader((byte) 72);
			if (bodyHeader != null) {
				dataList.add(bodyHeader.getData());
			}

			bodyHeader = (ValueHeader) requestBuilder
					.findHeader((byte) 73);
			if (bodyHeader != null) {
				dataList.add(bodyHeader.getData());
			}

			// Joins the chunks in arrival order; for example chunks of 100 and 40 bytes give a
			// 140-byte buffer.data, with the second copied at offset 100.
			if (!sendNext) {
				int nlen = dataList.size();
				int ntemp = 0;
				for (int i = 0; i < nlen; ++i) {
					ntemp += dataList.get(i).length;
				}
				buffer.data = new byte[ntemp];
				ntemp = 0;
				for (int i = 0; i < nlen; ++i) {
					System.arraycopy(dataList.get(i), 0, buffer.data, ntemp,
							dataList.get(i).length);
					ntemp += dataList.get(i).length;
				}
				dataList.clear();

				LorriTorLog.logInfo("S40BkmReadThd",
						"exit function Obex_Get, iRet = " + String.valueOf(iRet));
				return iRet;
			}

			// 发送下一个包请求
			requestBuilder.clearHeaders();
			requestBuilder.setOpcode((byte) 3);

			// header中先添加connection id
			requestBuilder.addIntegerHeader(
					(byte) -53, connHeader.getValue());

			btChunkStream = requestBuilder.serialize(0, true);
			if (btChunkStream == null || btChunkStream.length <= 0) {
				LorriTorLog.logWarn("S40BkmReadThd",
						"fail in packing getting command");
				return 1;
			}
		}

		errorCode = 4;
		throw new CancelException();
	}

	/**
	 * Requires a successful GET of name and type; files and folders are added to the caller's
	 * lists only if both name and user-perm are non-empty and user-perm contains R or r.
	 * getAttribute gives "" for a missing attribute, so such entries are skipped. Returns 0, or 1
	 * on a parse error, or the GET failure code.
	 */
	private int getBookMarkList(String name, String type, String appName,
			ArrayList<String> fileList, ArrayList<String> pathList)
			throws com.lorritor.CancelException {
		int iRet;

		LorriTorLog.logInfo("S40BkmReadThd",
				"enter function GetBookMarkList");

		ResponseBuffer responseBuffer = new ResponseBuffer();
		iRet = obexGet(name, type, appName, responseBuffer);

		checkResult(iRet, 1);
		if (iRet != 0) {
			LorriTorLog.logWarn("S40BkmReadThd",
					"fail in getting bookmark list");
		} else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						responseBuffer.data);
				XPath xPath = XPathFactory.newInstance().newXPath();
				Object result = null;

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				disableExternalEntities(factory);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(bais);

				String xpathExp = "/folder-listing/file";
				result = xPath.evaluate(xpathExp, doc, XPathConstants.NODESET);
				NodeList nodes = (NodeList) result;

				int index = nodes.getLength();
				for (int i = 0; i < index; ++i) {
					Element temp = (Element) nodes.item(i);

					String strName = temp.getAttribute("name");
					String strPerm = temp.getAttribute("user-perm");

					// Both lists use the same filter, so a readable file and a readable folder are
					// treated alike; an entry whose user-perm is "W" only is left out.
					if ((strName != null && strName.length() > 0)
							&& (strPerm != null && strPerm.length() > 0)
							&& ((strPerm.indexOf("R") != -1) || (strPerm
									.indexOf("r") != -1))) {
						fileList.add(strName);
					}
				}

				xpathExp = "/folder-listing/folder";
				result = xPath.evaluate(xpathExp, doc, XPathConstants.NODESET);
				nodes = (NodeList) result;

				index = nodes.getLength();
				for (int i = 0; i < index; ++i) {
					Element temp = (Element) nodes.item(i);

					String strName = temp.getAttribute("name");
					String strPerm = temp.getAttribute("user-perm");

					if ((strName != null && strName.length() > 0)
							&& (strPerm != null && strPerm.length() > 0)
							&& ((strPerm.indexOf("R") != -1) || (strPerm
									.indexOf("r") != -1))) {
						pathList.add(strName);
					}
				}

				iRet = 0;
			} catch (Exception e) {
				// Folder list解析发生错误
				LorriTorLog.logErrorWithThrowable("S40BkmReadThd", e.getMessage(),
						e.getCause());
				iRet = 1;
			}

			checkResult(iRet, 2);
			LorriTorLog.logInfo("S40BkmReadThd",
					"exit function GetBookMarkList");
		}

		return iRet;
	}

	/**
	 * Expects an even-length string of hex digits in either case; each pair becomes one byte, for
	 * example "9E" gives 9 from the first char and 'E' - 'A' + 10 = 14 from the second, so the
	 * byte is 0x9E. Other characters fall through the chain unchanged.
	 */
	private byte[] hexToBytes(String s) {
		byte[] szBytes = new byte[s.length() / 2];
		for (int i = 0; i < s.length(); i += 2) {
			int iTemp = s.charAt(i);
			int jTemp = s.charAt(i + 1);
			if (iTemp <= '9')
			{
				iTemp -= '0';
			} else if (iTemp <= 'F')
			{
				iTemp -= 'A' - 10;
			} else if (iTemp <= 'f')
			{
				iTemp -= 'a' - 10;
			}
			if (jTemp <= '9')
			{
				jTemp -= '0';
			} else if (jTemp <= 'F')
			{
				jTemp -= 'A' - 10;
			} else if (jTemp <= 'f')
			{
				jTemp -= 'a' - 10;
			}
			szBytes[i / 2] = (byte) (((iTemp << 4) & 0xF0) | (jTemp & 0xff));
		}
		return szBytes;
	}

	/**
	 * Sends two SETPATH requests in a row, the first with an empty name and the second with the
	 * UTF-16 path, each with flags byte 2 and constants byte 0. Returns 0 only if both replies
	 * parse; a cancel between the two throws CancelException with errorCode 4.
	 */
	private int setPath(String path, String appName)
			throws com.lorritor.CancelException {
		int iRet = 1;
		byte[] byteTemp = null;

		LorriTorLog.logInfo("S40BkmReadThd",
				"enter function Obex_SetPath");

		ResponseBuffer responseBuffer = new ResponseBuffer();

		IntegerHeader connHeader = (IntegerHeader) headerBuilder
				.findHeader((byte) -53);

		requestBuilder.clearHeaders();
		requestBuilder.setOpcode((byte) -123);
		requestBuilder.addIntegerHeader((byte) -53,
				connHeader.getValue());

		byteTemp = "".getBytes();
		requestBuilder.addByteSequenceHeader((byte) 1,
				byteTemp);
		byte[] btFriendly = appName.getBytes();
		requestBuilder.addValueHeader((byte) 74,
				btFriendly);

		byte[] btChunkStream = requestBuilder.serialize(0, true);

		if (btChunkStream == null || btChunkStream.length <= 0) {
			return iRet;
		}

		// 在包长度之后插入setpath的flags和constants两个字节
		byte[] btChunkStreamNew = new byte[btChunkStream.length + 2];
		System.arraycopy(btChunkStream, 0, btChunkStreamNew, 0, 1);
		System.arraycopy(btChunkStream, 3, btChunkStreamNew, 5,
				btChunkStream.length - 3);
		btChunkStreamNew[1] = (byte) ((btChunkStreamNew.length & 0xff00) >> 8 & 0xFF);

		btChunkStreamNew[2] = (byte) (btChunkStreamNew.length & 0xFF);
		btChunkStreamNew[3] = 2;
		btChunkStreamNew[4] = 0x00;

		try {
			iRet = connection.sendData(btChunkStreamNew, 120000);
			if (iRet != 0) {
				return iRet;
			}

			iRet = connection.receiveData(responseBuffer, 120000);
			if (iRet != 0) {
				return iRet;
			}
		} catch (QueryException e) {
			// 与手机连接失败
			e.printStackTrace();
			return 1;
		}

		// 解析
		if (!requestBuilder.parseResponse(responseBuffer.data, 0)) {
			return 1;
		}

		// 第二次setpath
		if (state == 0) {
			errorCode = 4;
			throw new CancelException();
		}
		requestBuilder.clearHeaders();
		requestBuilder.setOpcode((byte) -123);
		requestBuilder.addIntegerHeader((byte) -53,
				connHeader.getValue());

		// Unlike the first request, the path is UTF-16 encoded here, so an encoding failure
		// returns 1 after the first SETPATH was already sent.
		byteTemp = toUnicodeBytes(path);
		if (byteTemp == null) {
			return 1;
		}
		requestBuilder.addByteSequenceHeader((byte) 1,
				byteTemp);
		byte[] btFriendly1 = appName.getBytes();
		requestBuilder.addValueHeader((byte) 74,
				btFriendly1);

		btChunkStream = requestBuilder.serialize(0, true);
		if (btChunkStream == null || btChunkStream.length <= 0) {
			return 1;
		}

		// 在包长度之后插入setpath的flags和constants两个字节
		btChunkStreamNew = new byte[btChunkStream.length + 2];
		System.arraycopy(btChunkStream, 0, btChunkStreamNew, 0, 1);
		System.arraycopy(btChunkStream, 3, btChunkStreamNew, 5,
				btChunkStream.length - 3);
		btChunkStreamNew[1] = (byte) ((btChunkStreamNew.length & 0xff00) >> 8 & 0xFF);

		btChunkStreamNew[2] = (byte) (btChunkStreamNew.length & 0xFF);
		btChunkStreamNew[3] = 2;
		btChunkStreamNew[4] = 0x00;

		try {
			iRet = connection.sendData(btChunkStreamNew, 120000);
			if (iRet != 0) {
				return iRet;
			}

			iRet = connection.receiveData(responseBuffer, 120000);
			if (iRet != 0) {
				return iRet;
			}
		} catch (QueryException e) {
			// 与手机连接失败
			e.printStackTrace();
			return 1;
		}

		// 解析
		if (!requestBuilder.parseResponse(responseBuffer.data, 0)) {
			return 1;
		}

		LorriTorLog.logInfo("S40BkmReadThd",
				"exit function Obex_SetPath, iRet = " + String.valueOf(iRet));

		return iRet;
	}

	/**
	 * Returns an empty array for "", and null if the encoding is unsupported or yields two bytes
	 * or fewer. Otherwise it drops the two-byte prefix that this encoding writes and swaps every
	 * byte pair, so each character ends up with its low byte first. No terminating zero is added.
	 */
	private byte[] toUnicodeBytes(String str) {
		byte[] byteTemp = null;
		if (str.length() == 0) {
			byteTemp = new byte[0];
		} else {
			try {
				byte[] temp = str.getBytes("UNICODE");
				if (temp.length > 2) {
					// 去掉前两个字节，并交换每对字节的顺序
					byteTemp = new byte[temp.length - 2];
					System.arraycopy(temp, 2, byteTemp, 0, temp.length - 2);
					// The step is two, so with an odd length the last byte would be left in place;
					// UTF-16 output always has even length.
					for (int i = 0; i < byteTemp.length - 1; i++, i++) {
						byte temByt = byteTemp[i];
						byteTemp[i] = byteTemp[i + 1];
						byteTemp[i + 1] = temByt;
					}
				}
			} catch (UnsupportedEncodingException enc) {
				LorriTorLog.logInfo("S40BkmReadThd", enc.getMessage() + enc.getCause());
			}
		}
		return byteTemp;
	}

	/**
	 * Lists one folder and recurses into its subfolders depth-first, sending each readable file's
	 * bytes to callback as soon as it is read. It returns at the first failed file read; a failed
	 * subfolder stops the remaining siblings but its code is still returned. Any failure is also
	 * stored in errorCode.
	 */
	private int readBookmarks(String path) throws com.lorritor.CancelException {
		int iRet;

		if (state == 0) {
			errorCode = 4;
			throw new CancelException();
		}

		// Every level sets the full path from the value obtained in getCapability, not a path
		// relative to the previous level.
		iRet = setPath(path, "PC Suite");
		checkResult(iRet, 1);
		if (iRet != 0) {
			errorCode = iRet;
			LorriTorLog
					.logWarn(
							"S40BkmReadThd",
							"fail in setting obex path while reading bookmark, path is "
									+ path);
		} else {
			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}

			ArrayList<String> fileList = new ArrayList<String>();
			ArrayList<String> pathList = new ArrayList<String>();
			fileList.clear();
			// An empty name with the folder-listing type asks for the listing of the folder just
			// selected by setPath.
			iRet = getBookMarkList("", "x-obex/folder-listing",
					"PC Suite", fileList, pathList);

			if (iRet != 0) {
				errorCode = iRet;
				LorriTorLog.logWarn("S40BkmReadThd",
						"fail in getting bookmark listing");
			} else {
				for (String name : fileList) {
					if (state == 0) {
						errorCode = 4;
						throw new CancelException();
					}

					ResponseBuffer bookmark = new ResponseBuffer();
					iRet = obexGet(name, "", "PC Suite",
							bookmark);
					checkResult(iRet, 1);
					if (iRet != 0) {
						errorCode = iRet;
						LorriTorLog.logWarn("S40BkmReadThd",
								"fail in reading bookmark: " + name);
						return iRet;
					}

					if (state == 0) {
						errorCode = 4;
						throw new CancelException();
					}
					// Each file's data goes to the callback only after a complete GET and a further
					// cancel check.
					callback.onData(bookmark.data);
				}

				for (String sub : pathList) {
					// Builds the child path by appending the folder name and a backslash, for
					// example "A\\" and "B" give "A\\B\\".
					String subPath = path;
					subPath += sub;
					subPath += "\\";

					iRet = readBookmarks(subPath);
					if (iRet != 0) {
						errorCode = iRet;
						LorriTorLog
								.logWarn(
										"S40BkmReadThd",
										"fail in reading bookmark from sub-folder: "
												+ subPath);
						break;
					}
				}
			}
		}

		return iRet;
	}

	/**
	 * Sends a disconnect with the connection ID and app name; returns 0, 1 on packing, link or
	 * parse failure, or the link's own code. doTask ignores the result.
	 */
	private int disconnect(String appName) {
		int iRet;

		LorriTorLog.logInfo("S40BkmReadThd",
				"enter function Obex_DisConnect");

		ResponseBuffer respBuffer = new ResponseBuffer();
		requestBuilder.clearHeaders();
		requestBuilder.setOpcode((byte) -127);

		// 先加connection ID字节流
		IntegerHeader connHeader = (IntegerHeader) headerBuilder
				.findHeader((byte) -53);
		requestBuilder.addIntegerHeader((byte) -53,
				connHeader.getValue());
		byte[] btFriendly = appName.getBytes();
		requestBuilder.addValueHeader((byte) 74,
				btFriendly);
		byte[] btChunkStream = requestBuilder.serialize(0, true);

		if (btChunkStream == null || btChunkStream.length <= 0) {
			iRet = 1;
			return iRet;
		}

		try {
			iRet = connection.sendData(btChunkStream, 120000);
			if (iRet != 0) {
				return iRet;
			}

			iRet = connection.receiveData(respBuffer, 120000);
			if (iRet != 0) {
				return iRet;
			}
		} catch (QueryException e) {
			// 与手机连接失败
			e.printStackTrace();
			iRet = 1;
			return iRet;
		}

		if (!requestBuilder.parseResponse(respBuffer.data, 0)) {
			iRet = 1;
		} else {
			LorriTorLog.logInfo("S40BkmReadThd",
					"exit function Obex_DisConnect, iRet = "
							+ String.valueOf(iRet));
		}

		return iRet;
	}

	protected void ensureDefaultSmsApp() {
		// Installs a S40BookMarkLengthFilter built on this thread as the connection's data
		// checker; doTask calls this after opening the link and before the first request.
		connection.setDataChecker(new S40BookMarkLengthFilter(this));
	}

	@Override
	protected void doTask() {
		errorCode = 0;
		try {
			LorriTorLog.logInfo("S40BkmReadThd",
					"Enter function DoComm");
			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}
			int iRet;

			LorriTorLog.logInfo("S40BkmReadThd", "OpenPort");

			connectFirstUuid();
			LorriTorLog.logInfo("S40BkmReadThd", "SetIsCompleted");
			ensureDefaultSmsApp();

			LorriTorLog.logInfo("S40BkmReadThd",
					"Begin to read bookmark from Nokia S40 by OBEX");

			String appName = "PC Suite";

			// 与连接手机obex server
			String obexTarget = "F9EC7BC4953c11d2984E525400DC9E09";
			// connect must come first, because later requests copy the connection ID from
			// headerBuilder's parsed reply.
			iRet = connect(obexTarget, appName);
			checkResult(iRet, 1);
			if (iRet != 0) {
				errorCode = iRet;
				LorriTorLog.logInfo("S40BkmReadThd",
						"fail in connecting obex server");
				closeBluetooth(false);
				return;
			}

			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}

			// 发送x－obex/capability指令
			String sAddress = "";
			String sType = "x-obex/capability";
			// An empty address with the capability type asks for the capability document; its
			// success is what fills bookmarkPath for the next step.
			iRet = getCapability(sAddress, sType, appName);
			if (iRet != 0) {
				errorCode = iRet;
				LorriTorLog.logInfo("S40BkmReadThd",
						"fail in getting x-obex/capability ");
				disconnect(appName);
				closeBluetooth(false);
				return;
			}

			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}

			// 读取bookmark
			iRet = readBookmarks(bookmarkPath);
			if (iRet != 0) {
				errorCode = iRet;
				LorriTorLog.logInfo("S40BkmReadThd", "fail in getting bookmarks ");
			}
			disconnect(appName);

			LorriTorLog.logInfo("S40BkmReadThd",
					"Exit function DoComm");

		} catch (UiException e) {
			retryPending = true;
			reportError(1);
			errorCode = 103;
		} catch (CancelException e) {
			errorCode = 4;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(1);
			errorCode = 1;
		}

		closeBluetooth(false);
	}

}
