/*
 * Serves an OBEX session in which a client connects with a fixed target UUID and then pulls data
 * as JSON. onConnect checks the target header against uuidBytes and reports session state to the
 * Android Handler as numbered messages. onGet maps the TYPE header to a tag and opens a
 * CalendarSession once. It then sends the item count as an application parameter and streams the
 * JSON body in chunks of at most one packet. The session is kept across gets until onDisconnect or
 * onClose closes its data source and drops it. The static abortRequested flag is set by onAbort
 * and polled by the send loop in sendJsonData.
 */
package com.lorritor.fdbtserver;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorritor.calendar.CalendarSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.ui.AnalyticsTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import javax.obex.ApplicationParameter;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerOperation;
import javax.obex.ServerRequestHandler;

import org.json.JSONObject;

/**
 * ServerRequestHandler implementation for the OBEX server session. The
 * session calls onConnect, onSetPath, onAbort, onDelete, onDisconnect and
 * onClose as requests arrive. The major function is onGet: according to the
 * requested type it reads the data and sends it back as JSON.
 * 
 * @see ServerRequestHandler, CalendarSession
 */
public class ObexServerHandler extends ServerRequestHandler {

	/**
	 * Receives the numbered status messages; most senders skip the send when it is null.
	 */
	private Handler handler = null;
	/**
	 * Created by the first accepted onGet and reused by later gets; onDisconnect and onClose close
	 * and clear it. While it is set, onGet skips header parsing and resends the whole JSON.
	 */
	private CalendarSession calendar = null;
	private Context context;

    /* Target UUID a client must send in its connect request */
    private static final byte[] uuidBytes = { 0x66, 0x75, 0x74, 0x75, 0x72,
	       	0x65, 0x64, 0x69, 0x61, 0x6C, 0x2E, 0x20, 0x6F, 0x62, 0x65, 0x78 };

	/**
	 * Folder path kept by onSetPath. Only the empty root is ever committed, so it stays empty
	 * after every successful call.
	 */
	private String currentPath = "";
	private boolean connected = false;
	/* Set by onAbort; makes an ongoing data send stop */
	public static boolean abortRequested = false;

	public ObexServerHandler(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Sends the response headers ahead of the body. They carry an application parameter with tag 8
	 * and the item count as a two-byte big-endian value, so 300 becomes bytes 0x01 and 0x2C.
	 * Counts above 65535 keep only their low 16 bits. A send failure is only printed, and the
	 * method returns -1 in every case.
	 */
	private final int sendPhonebookSize(final int sizeToSend,
			final HeaderSet reply, final Operation op) {
		final ApplicationParameter appParam = new ApplicationParameter();
		byte[] bytePhonebookSize = new byte[2];
		/* two-byte big-endian size */
		bytePhonebookSize[0] = (byte) (0xff & (sizeToSend / 0x100));
		bytePhonebookSize[1] = (byte) (0xff & (sizeToSend % 0x100));

		/* tag 8: phonebook size */
		appParam.addAPPHeader(
				(byte) 8,
				(byte) bytePhonebookSize.length, bytePhonebookSize);
		reply.setHeader(HeaderSet.APPLICATION_PARAMETER,
				appParam.getAPPparam());
		try {
			op.sendHeaders(reply);

		} catch (IOException e) {

			e.printStackTrace();
		}
		LorriTorLog.logDebug(
				"FdbtObexServer",
				"Send back Phonebook size only, without body info! Size= "
						+ sizeToSend);

		return -1;

	}
	
	/**
	 * Needs an open session. With zero items it returns OK and sends neither headers nor body.
	 * Otherwise it posts the count to the handler as message 5005, sends the count header, and
	 * then sends the JSON body only when fillJson returns 0 and yields a non-empty object. A
	 * non-zero fillJson result still returns OK, with only the headers sent.
	 */
	private int pullItems2(HeaderSet reply, final Operation op, String name, String typeName) {
		int nextcode = ResponseCodes.OBEX_HTTP_OK;

		int itemcount = 0;
		itemcount = calendar.getDataSource().getItemCount();

		if (itemcount == 0) {
			LorriTorLog.logVerbose("FdbtObexServer", "PhonebookSize is 0, return.");
			return nextcode;
		}
		
		if (null != handler) {
			Message msg = Message.obtain(handler);
			msg.what = 5005;
			msg.arg1 = itemcount;
			msg.sendToTarget();
			LorriTorLog.logDebug(
					"FdbtObexServer", "pullItems(): msg MSG_ITEM_COUNT ="
							+ itemcount + " sent out.");
		}

		sendPhonebookSize(itemcount, reply, op);
		JSONObject jsonWholeContent = new JSONObject();
		if (0 == calendar.getDataSource().fillJson(jsonWholeContent)) {
			if (null != jsonWholeContent && jsonWholeContent.length() > 0) {
				String jsonWholeString = jsonWholeContent.toString();
				LorriTorLog.logDebug("FdbtObexServer", jsonWholeString);
				nextcode = sendJsonData(op, jsonWholeString);
				
			}
		}
		return nextcode;
	}
	
	/**
	 * Encodes the string with the platform default charset and writes it to the operation's output
	 * stream in slices no longer than the maximum packet size. For example, 10000 bytes with a
	 * packet size of 4096 go out as 4096, 4096 and 1808. A null string returns OK without opening
	 * a stream. A failure to open, write or close gives an internal error, and a stream that
	 * opened is closed on every path.
	 */
	private final int sendJsonData(final Operation op, String jsonString) {
		int nextcode = ResponseCodes.OBEX_HTTP_OK;
		OutputStream outputStream = null;
		if (null != jsonString) {
			byte[] jsonContent = jsonString.getBytes();
			int len = jsonContent.length;
			LorriTorLog.logDebug("FdbtObexServer", "Send Data: len=" + len);
			
			try {
				outputStream = op.openOutputStream();
			} catch (IOException e) {
				LorriTorLog.logError("FdbtObexServer","open outputstrem failed" 
						+e.toString());
				nextcode = ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
				return nextcode;
			}
			
			int buffer_size = op.getMaxPacketSize();
			LorriTorLog.logVerbose("FdbtObexServer", "outputBufferSize = " + buffer_size);
			int sentlen = 0;
			
			// Checked before each slice. An abort marks the operation aborted, clears the flag so
			// the next send starts fresh, and stops the loop; the cast requires op to be a
			// ServerOperation.
			while(sentlen != len){
				if(abortRequested){
					((ServerOperation)op).isAborted = true;
					abortRequested = false;
					break;

				}
				
				int writelen;
				if(len - sentlen < buffer_size){
					writelen = len - sentlen;
				} else {
					writelen = buffer_size;
				}
				
				try {
					outputStream.write(jsonContent, sentlen, writelen);
					sentlen += writelen;
				} catch (IOException e) {
					LorriTorLog.logError("FdbtObexServer", "write outputstrem failed" +
							e.toString());
					nextcode = ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
					break;
				}
			}

			LorriTorLog.logVerbose("FdbtObexServer", "Send Data complete!");

		} else {
			nextcode = ResponseCodes.OBEX_HTTP_OK;
			LorriTorLog.logWarn("FdbtObexServer", "json string is null!");
			return nextcode;
		}
		
		if(!closeStreams(outputStream, null)){
			nextcode = ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
		
		return nextcode;
	}

	/**
	 * Logs a fixed set of standard headers at info level; an IOException from any getHeader skips
	 * the rest and is logged.
	 */
	public static final void dumpHeaders(final HeaderSet headerset) {
		LorriTorLog.logInfo("FdbtObexServer", "Dumping HeaderSet "
				+ headerset.toString());
		try {
			LorriTorLog.logInfo("FdbtObexServer",
					"COUNT : " +
					headerset.getHeader(HeaderSet.COUNT));
			LorriTorLog.logInfo("FdbtObexServer",
					"NAME : " + headerset.getHeader(HeaderSet.NAME));
			LorriTorLog.logInfo("FdbtObexServer",
					"TYPE : "
							+
							headerset.getHeader(HeaderSet.TYPE));
			LorriTorLog.logInfo(
					"FdbtObexServer",
					"LENGTH : " +
							headerset.getHeader(HeaderSet.LENGTH));
			LorriTorLog.logInfo("FdbtObexServer",
					"TIME_ISO_8601 : "
							+
							headerset.getHeader(HeaderSet.TIME_ISO_8601));
			LorriTorLog.logInfo("FdbtObexServer",
					"TIME_4_BYTE : "
							+
							headerset.getHeader(HeaderSet.TIME_4_BYTE));
			LorriTorLog.logInfo(
					"FdbtObexServer",
					"DESCRIPTION : " +
							headerset.getHeader(HeaderSet.DESCRIPTION));
			LorriTorLog.logInfo(
					"FdbtObexServer",
					"TARGET : " +
							headerset.getHeader(HeaderSet.TARGET));
			LorriTorLog.logInfo("FdbtObexServer",
					"HTTP : " +
					headerset.getHeader(HeaderSet.HTTP));
			LorriTorLog.logInfo("FdbtObexServer",
					"WHO : " +
					headerset.getHeader(HeaderSet.WHO));
			LorriTorLog.logInfo(
					"FdbtObexServer",
					"OBJECT_CLASS : " +
							headerset.getHeader(HeaderSet.OBJECT_CLASS));
			LorriTorLog.logInfo(
					"FdbtObexServer",
					"APPLICATION_PARAMETER : " +
							headerset.getHeader(HeaderSet.APPLICATION_PARAMETER));

		} catch (IOException e) {
			LorriTorLog.logError("FdbtObexServer", "dump HeaderSet error " + e);
		}
	}
	
	/**
	 * Closes whichever argument is non-null and still tries the operation after a failed stream
	 * close. Returns false if either close threw.
	 */
	public static boolean closeStreams(OutputStream outputStream, Operation op){
		boolean result = true;
		
		if(null != outputStream){
			try {
				outputStream.close();
			} catch (IOException e) {
				LorriTorLog.logError("FdbtObexServer","outputStream close failed" 
						+e.toString());
				result = false;
			}
		}
		
		if(null != op){
			try {
				op.close();
			} catch (IOException e) {
				LorriTorLog.logError("FdbtObexServer","operation close failed" 
						+e.toString());
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * True only for a zero-length string; a null path throws.
	 */
	private final boolean isEmptyPath(String path) {
		if (path.length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Sends one analytics event, labelled with the device maker and model, when onGet opens a
	 * session. Types without a branch, such as settings and info, send an empty action text. Any
	 * exception is logged and swallowed so the get goes on.
	 */
	void trackReadAction(String type) {
		try {
			String eventAction = "";
			
			if(type.equals("x-bt/phonebook")) {
				eventAction = "Read PhoneBooks";
			} else if(type.equals("x-bt/calendar")) {
				eventAction = "Read Calendars";
			} else if(type.equals("x-bt/task")) {
				eventAction = "Read Tasks";
			} else if(type.equals("x-bt/bookmark")) {
				eventAction = "Read BookMarks";
			} else if(type.equals("x-bt/sms")) {
				eventAction = "Read Messages";
			} else if(type.equals("x-bt/alarm")) {
				eventAction = "Read alarms";
			}
			
			AnalyticsTracker tracker = new AnalyticsTracker(context);
			Map<String, String> map = MapBuilder.createEvent(
					"Source Phone",
					eventAction, Build.MANUFACTURER + " "
							+ Build.MODEL, null).build();
			tracker.getTracker().send(map);
			LorriTorLog.logWarn("FdbtObexServer", eventAction);
		} catch (Exception e1) {
			LorriTorLog.logError("FdbtObexServer",
					"GoogleTracker failed.");
			e1.printStackTrace();
		}
	}
	
	/**
	 * Handle "get" operation, the major function: according to the type
	 * header the data is read and sent back as JSON.
	 * 
	 * @param op
	 *            - Get operation instance object
	 * @return the OBEX response code
	 */
	public int onGet(Operation op) {
		int nextcode = ResponseCodes.OBEX_HTTP_OK;
		// Cleared on each get so that an abort left from an earlier operation cannot cut this send
		// short.
		abortRequested = false;
		
		final HeaderSet headerSetInReceipt;
		final HeaderSet headerSetInResponse = new HeaderSet();

		// Once a session exists the request headers are not read at all. Each later get resends
		// that session's full JSON without the count header, and a non-zero fillJson result gives
		// bad request.
		if (null != calendar) {
			JSONObject jsonWholeContent = new JSONObject();
			if (0 == calendar.getDataSource().fillJson(jsonWholeContent)) {
				if (null != jsonWholeContent && jsonWholeContent.length() > 0) {
					String jsonWholeString = jsonWholeContent.toString();
					LorriTorLog.logDebug("FdbtObexServer", jsonWholeString);
					nextcode = sendJsonData(op, jsonWholeString);

				}
			} else {
				nextcode = ResponseCodes.OBEX_HTTP_BAD_REQUEST;
			}
		} else {
			// Of these parameters only needTag is set and read here, to build the session.
			AppParameters appParamValue = new AppParameters(this);

			String typeName;
			String name = null;
			try {
				headerSetInReceipt = op.getReceivedHeader();
				typeName = (String) headerSetInReceipt
						.getHeader(HeaderSet.TYPE);

				name = (String) headerSetInReceipt.getHeader(HeaderSet.NAME);

			} catch (IOException e) {
				LorriTorLog.logError("FdbtObexServer", "request headers error");
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}

			dumpHeaders(headerSetInReceipt);

			LorriTorLog.logDebug("FdbtObexServer", "OnGet type is " + typeName
					+ "; name is " + name);

			// A get without a type is refused before any session is opened.
			if (typeName == null) {
				nextcode = ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
				return nextcode;
			}
			
			// A tag is chosen only when the name header is absent, empty or exactly text/x-json.
			// Any other name leaves the session unopened, so the null check below refuses the
			// request.
			boolean isNameHeaderWork = !TextUtils.isEmpty(name);
			if ((!isNameHeaderWork)
					|| (isNameHeaderWork && name.equals("text/x-json"))) {
				if (typeName.equals("x-bt/phonebook")) {
					/* return phonebook */
					appParamValue.needTag = 0;
				} else if (typeName.equals("x-bt/calendar")) {
					/* return calendar */
					appParamValue.needTag = 1;
				} else if (typeName.equals("x-bt/task")) {
					/* return task message */
					appParamValue.needTag = 6;
				} else if (typeName.equals("x-bt/bookmark")) {
					/* return bookmarks */
					appParamValue.needTag = 3;
				} else if (typeName.equals("x-bt/sms")) {
					/* return messages */
					appParamValue.needTag = 2;
				} else if (typeName.equals("x-bt/alarm")) {
					/* return alarms */
					appParamValue.needTag = 8;
				} else if (typeName.equals("x-bt/settings")) {
					/* return settings */
					appParamValue.needTag = 7;
				} else if (typeName.equals("x-bt/info")) {
					/* return info */
					appParamValue.needTag = 1000;
				} else {
					LorriTorLog.logWarn("FdbtObexServer",
							"mCurrentpath is not valid path!!!");
					nextcode = ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
					return nextcode;

				}
				
				// calendar is null on this branch, so the session is built for the chosen tag, its
				// data source opened, and the read tracked exactly once.
				if (calendar == null) {
					calendar = new CalendarSession(context,
							appParamValue.needTag);
					calendar.getDataSource().open();
					trackReadAction(typeName);
				}

				LorriTorLog.logVerbose("FdbtObexServer",
						"onGet(): appParamValue.needTag="
								+ appParamValue.needTag);

			}

			if (calendar == null) {
				nextcode = ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
				return nextcode;
			}

			// This list repeats the tag mapping above, so every type that received a tag reaches
			// pullItems2.
			if (typeName.equals("x-bt/phonebook")
					|| typeName.equals("x-bt/calendar")
					|| typeName.equals("x-bt/task")
					|| typeName.equals("x-bt/bookmark")
					|| typeName.equals("x-bt/sms")
					|| typeName.equals("x-bt/alarm")
					|| typeName.equals("x-bt/settings")
					|| typeName.equals("x-bt/info")) {
				nextcode = pullItems2(headerSetInResponse, op, name, typeName);
			} else {
				LorriTorLog.logWarn("FdbtObexServer",
						"unknown type request!!!");
				nextcode = ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
			}

		}
		return nextcode;
	}

	/**
	 * Handle "put" operation
	 * 
	 * @param op
	 *            - Put operation instance object
	 * @return always ResponseCodes.OBEX_HTTP_BAD_REQUEST
	 */
	public int onPut(Operation op) {
		return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
	}

	/**
	 * Abort the current operation
	 * 
	 * @param request
	 *            - Request
	 * @param reply
	 *            - Reply
	 * @return always OBEX_HTTP_OK
	 */
	public int onAbort(final HeaderSet request, final HeaderSet reply) {
		// Only raises the flag; sendJsonData notices it before writing its next slice.
		abortRequested = true;
		return ResponseCodes.OBEX_HTTP_OK;
	}

	/**
	 * Handle close of the server session
	 */
	public void onClose() {
		// Releases the data source so that the next get reopens it, then reports message 5000 to
		// the handler.
		if (calendar != null) {
			calendar.getDataSource().close();
		}
		calendar = null;

		if (null != handler) {
			Message msg = Message.obtain(handler);
			msg.what = 5000;
			msg.sendToTarget();
			LorriTorLog.logDebug(
					"FdbtObexServer",
					"onClose(): msg MSG_SERVERSESSION_CLOSE sent out.");
		}
	}

	/**
	 * Handle "Connect" operation
	 * 
	 * @param request
	 *            - Request
	 * @param reply
	 *            - Reply
	 * @return if UUID OK return ResponseCodes.OBEX_HTTP_OK otherwise return
	 *         ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE
	 */
	public int onConnect(final HeaderSet request, final HeaderSet reply) {
		// Message 5004 is posted before the target is checked, so it also goes out for connects
		// that are refused.
		dumpHeaders(request);

		if (null != handler) {
			Message msg = Message.obtain(handler);
			msg.what = 5004;
			msg.sendToTarget();
			LorriTorLog.logDebug(
					"FdbtObexServer",
					"onConnect(): msg MSG_SESSION_CONNECTED sent out.");
		}

		final byte[] uuid;
		final byte[] remote;
		try {
			// A connect without a target header is refused.
			uuid = (byte[]) request.getHeader(HeaderSet.TARGET);
			if(uuid == null) {
				return ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
			}

			LorriTorLog.logDebug("FdbtObexServer",
					"onConnect(): uuid=" + Arrays.toString(uuid));
			
			// The target must equal uuidBytes byte for byte, in length and in content.
			if(uuid.length != uuidBytes.length) {
				LorriTorLog.logWarn("FdbtObexServer", "Wrong UUID length");
				return ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
			}
			
			for( int i = 0; i < uuidBytes.length; ++i) {
				if( uuid[i] != uuidBytes[i] ) {
					LorriTorLog.logWarn("FdbtObexServer", "Wrong UUID");
					return ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
				}
			}
			
			// The accepted target is echoed back as WHO, and a WHO header from the client, if
			// present, is echoed back as TARGET.
			reply.setHeader(HeaderSet.WHO, uuid);
		
			/* return remote access param*/
			remote = (byte[]) request.getHeader(HeaderSet.WHO);
			if(remote != null) {
				LorriTorLog.logDebug("FdbtObexServer", "onConnect(): remote=" + Arrays.toString(remote));
				reply.setHeader(HeaderSet.TARGET, remote);
			}
		} catch (IOException e) {
			LorriTorLog.logError("FdbtObexServer", e.toString());
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
		
		LorriTorLog.logVerbose("FdbtObexServer","onConnect(): uuid is ok, will send out MSG_SESSION_ESTABLISHED msg.");
		
		// Only an accepted connect reaches this message, 5001.
		Message msg = Message.obtain(handler);
		msg.what = 5001;
		msg.sendToTarget();
		return ResponseCodes.OBEX_HTTP_OK;
	}

	/**
	 * Handle "onDelete" operation
	 * 
	 * @param request
	 *            - Request
	 * @param reply
	 *            - Reply
	 * @return always OBEX_HTTP_OK
	 */
	public int onDelete(final HeaderSet request, final HeaderSet reply) {
		// Nothing is deleted; both header sets are only logged.
		dumpHeaders(request);
		dumpHeaders(reply);

		return ResponseCodes.OBEX_HTTP_OK;
	}

	/**
	 * Handle "onDisconnect" operation
	 */
	public void onDisconnect(final HeaderSet req, final HeaderSet resp) {
		LorriTorLog.logDebug("FdbtObexServer", "onDisconnect(): enter");
		dumpHeaders(req);
		// Does the same cleanup as onClose, so a later connect starts with a fresh session. The
		// disconnect is answered with OK and reported as message 5002.
		if (calendar != null) {
			calendar.getDataSource().close();
		}
		calendar = null;

		resp.responseCode = ResponseCodes.OBEX_HTTP_OK;

		if (null != handler) {
			Message msg = Message.obtain(handler);
			msg.what = 5002;
			msg.sendToTarget();
			LorriTorLog.logVerbose(
					"FdbtObexServer", "onDisconnect(): msg MSG_SESSION_DISCONNECTED sent out.");
		}

	}

	/**
	 * Handle "onSetPath" operation
	 * 
	 * @param request
	 *            - Request
	 * @param reply
	 *            - Reply
	 * @param backup
	 *            - Backup previous directory
	 * @param create
	 *            - Create directory
	 * @return OBEX_HTTP_OK or OBEX_HTTP_{FORBIDDEN or NOT_FOUND or
	 *         INTERNAL_ERROR}
	 */
	public int onSetPath(final HeaderSet request, final HeaderSet reply,
			final boolean backup, final boolean create) {

		// Works on a copy and commits it to currentPath only when the result is accepted, so a
		// refused request leaves the path unchanged.
		String current = currentPath;

		final String name;
		try {
			name = (String) request.getHeader(HeaderSet.NAME);
		} catch (IOException e) {
			LorriTorLog.logError("FdbtObexServer", "Get name header fail");
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
		
		LorriTorLog.logDebug(
				"FdbtObexServer",
				new StringBuilder().append("backup=").append(backup)
						.append(" create=").append(create).append(" name=")
						.append(name).toString());
		if (backup) {
			// Backing up drops the last segment; from the empty root the path stays empty.
			if (current.length() != 0)
				current = current.substring(0, current.lastIndexOf("/"));

		} else {
			// A name descends one level, for example from the root to /cal; a missing name returns
			// to the root.
			if (name != null) {
				current = current + "/" + name;

			} else {
				current = "";

			}

		}

		int response = 0;

		/**
		 * ONLY ONE PATH support!
		 */
		if (current.length() != 0 && !isEmptyPath(current)) {
			if (create == true) {
				LorriTorLog.logWarn("FdbtObexServer",
						"path create is forbidden!");
				return ResponseCodes.OBEX_HTTP_FORBIDDEN;

			} else {
				LorriTorLog.logWarn("FdbtObexServer",
						"path is not legal");
				return ResponseCodes.OBEX_HTTP_NOT_FOUND;
			}
		}

		currentPath = current;
		LorriTorLog.logVerbose("FdbtObexServer",
				"after setPath, mCurrentPath ==  " + currentPath);

		response = ResponseCodes.OBEX_HTTP_OK;

		return response;
	}

}
