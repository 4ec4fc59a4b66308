/*
 * Finds the model of a remote Bluetooth device over one of three channels. queryModel opens the
 * DUN port on the shared socket, sends AT commands and parses the reply for a model string. When
 * that port can't be opened, it can fall back to getDmiInfo, an object exchange over the DMI
 * service port driven by ObexClient. hasVendorService connects to the vendor service and runs
 * getInfoFrom, which reads a JSON info object through ObexInfoClient and sets
 * messagePackageSupported. setRemoteDevice must be called first, because device and handler are
 * set only there and every channel uses them.
 */
package com.lorritor.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BtQuery {
	public static String DUN_UUID = "00001103-0000-1000-8000-00805F9B34FB";
	public static String OPP_UUID = "00001105-0000-1000-8000-00805F9B34FB";
	public static String PBAP_SERVER_UUID = "0000112F-0000-1000-8000-00805F9B34FB";
	public static String PBAP_CLIENT_UUID = "0000112E-0000-1000-8000-00805F9B34FB";
	public static String SYNC_UUID = "00001130-0000-1000-8000-00805F9B34FB";
	public static String DMI_SERVICE_UUID = "00005005-0000-1000-8000-0002EE000001";
	public static String VENDOR_SERVICE_UUID = "86DA90F2-B86E-4ACB-B75E-2E46C701D621";
	public static String ALT_UUID = "26C6163-6B42-6572-7279-44736B746F70";

	/**
	 * Shared socket reused by queryModel for DUN; getDmiInfo and hasVendorService each open their
	 * own.
	 */
	public BluetoothCommHelper socket = null;
	private final String logTag = "BtQuery";
	private BluetoothDevice device = null;
	private final int timeoutMs = 10000;
	private android.os.Handler handler = null;

	/**
	 * Gates the DMI fallback: getDmiInfo returns an empty string at once while this is false, and
	 * queryModel calls it on a failed DUN open only when it is true.
	 */
	public boolean dunEnabled = false;
	public boolean hasDmiUuid = false;
	public Context context = null;
	public BtQuery(Context context) {
		this.context = context;
		socket = new BluetoothCommHelper(context);
		dunEnabled = false;
		hasDmiUuid = false;
	}

	/**
	 * Starts true and changes only when getInfoFrom parses an info object.
	 */
	public boolean messagePackageSupported = true;

	/**
	 * Doesn't close the socket passed in; the caller owns it. The socket's data checker becomes
	 * InfoLengthCheck, so each receive ends once a length-prefixed packet is complete. Every
	 * failure returns an empty string.
	 */
	public String getInfoFrom(BluetoothCommHelper socket) {
		String model = "";
		ResponseBuffer buffer = new ResponseBuffer();
		ResponseBuffer responseBuffer = new ResponseBuffer();
		InfoLengthCheck check = new InfoLengthCheck(this);
		socket.setDataChecker(check);
		ObexInfoClient obexInfo = new ObexInfoClient();
		byte[] sendBuff = obexInfo.buildConnectRequest();
		if (sendBuff == null || sendBuff.length == 0)
			return model;

		int ret = -1;

		try {
			ret = socket.sendData(sendBuff, timeoutMs);
			if (ret != 0)
				return model;

			ret = socket.receiveData(responseBuffer, timeoutMs);
		} catch (Exception e) {

			return model;
		}

		// A failed connect handshake ends the exchange before any get request is built.
		if (ret != 0 || !obexInfo.checkConnectResponse(responseBuffer.data))
			return model;
		// receive DMI packet

		if (obexInfo.buildGetObjectRequest()) {
			// Each pass sends the current request and parses one reply; parseGetObjectResponse
			// rebuilds the request for the next chunk until the final packet arrives.
			while (true) {

				sendBuff = obexInfo.getObjectPacket();
				if (null == sendBuff || 0 == sendBuff.length) {
					return model;
				}

				try {
					ret = socket.sendData(sendBuff, timeoutMs);
					if (ret != 0)
						return model;

					ret = socket.receiveData(buffer, timeoutMs);

				} catch (Exception e) {
					return model;
				}

				if (ret != 0 || !obexInfo.parseGetObjectResponse(buffer.data))
					return model;

				byte[] readPacket;
				try {
					if (!obexInfo.isFinalPacket())
						continue;

					readPacket = obexInfo.collectPayload();
					sendBuff = obexInfo.buildDisconnectRequest();
				} catch (Exception e) {
					continue;
				}

				// The disconnect reply is read with a short wait and any error is ignored, since
				// the payload is already in hand.
				try {
					socket.sendData(sendBuff, timeoutMs);
					socket.receiveData(responseBuffer, 3000);
				} catch (Exception e) {
				}

				// On success, model is the platform from the info object, which ObexInfoClient
				// sets to "android" only when every expected key is present.
				if (obexInfo.parseInfoResponse(readPacket)) {
					model = obexInfo.getPlatform();
					messagePackageSupported = obexInfo.hasMessagePackage;
				}
				return model;
			}
		}

		return model;
	}
	/**
	 * The shared socket's checker becomes OkResponseCheck, so AT replies in queryModel end at an
	 * OK or ERROR line.
	 */
	public void setRemoteDevice(BluetoothDevice b, android.os.Handler h) {
		LorriTorLog.logInfo(logTag, "Enter SetBTRemote4.");
		device = b;
		socket.setDataChecker(new OkResponseCheck(this));
		handler = h;
		socket.setRemoteDevice(b, h);
		LorriTorLog.logInfo(logTag, "Exit SetBTRemote4.");
	}

	/**
	 * Tries to connect up to three times, pausing two seconds after each failure. The first
	 * successful connect ends the method with true, whatever getInfoFrom returns. Three failures
	 * return false, and hasDmiUuid ends equal to the return value.
	 */
	public boolean hasVendorService(ArrayList uuids) {
		LorriTorLog.logDebug(logTag,
				"HasDMIAcmeServiceV6, try Acme uuid");
		// the SDP result already lists the service uuid
		if (uuids.contains(VENDOR_SERVICE_UUID))
			hasDmiUuid = true;

		UUID cli_uuid = UUID.fromString(VENDOR_SERVICE_UUID);
		BluetoothCommHelper btcomm = new BluetoothCommHelper(context, device,
				handler);
		for (int attempts = 3; attempts > 0; attempts--) {

			boolean rc = false;
			try {
				if (0 != btcomm.connectSocket(cli_uuid, true)) {
					btcomm.closeAll();
					LorriTorLog.logDebug(logTag,
							"dmi port open failed, retry: " + attempts);
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
					continue;
				}

				String connectTypeInfo = getInfoFrom(btcomm);

				LorriTorLog.logInfo(logTag,
						"remote device info: " + connectTypeInfo);
				rc = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				btcomm.closeAll();
			} catch (QueryException e) {
				e.printStackTrace();
			}
			this.hasDmiUuid = rc;

			LorriTorLog.logDebug(logTag, String.format(
					"HasDMIAcmeServiceV6, out. bHasDMIUUID:%s",
					this.hasDmiUuid));
			return rc;
		}
		try {
			btcomm.closeAll();
		} catch (QueryException e) {
			e.printStackTrace();
		}
		this.hasDmiUuid = false;
		LorriTorLog.logDebug(logTag, String.format(
				"HasDMIAcmeServiceV6, out. bHasDMIUUID:%s",
				this.hasDmiUuid));
		return false;
	}
	/***
	 * 执行AT+GMM命令。
	 * 
	 * @return 类似Motorola RAZR V3的字符串表示的型号。
	 * @throws UiException
	 */
	public String queryModel() throws UiException {
		String model = "";
		ResponseBuffer buffer = new ResponseBuffer();
		UUID cli_uuid = UUID.fromString(DUN_UUID);

		// If opening DUN throws, the DMI exchange is tried instead; UiException is thrown only
		// when that also gives nothing and the exception text contains ExceptionForUI.
		try {
			socket.setRemoteDevice(device, handler);
			int ret = socket.openPort(cli_uuid);
			if (ret != 0) {
				LorriTorLog.logInfo(logTag, "open dun failed.");
				if (dunEnabled) {
					model = getDmiInfo();
				}

				return model;
			} else
				LorriTorLog.logInfo(logTag, "open dun ok.");

		} catch (Throwable e1) {
			e1.printStackTrace();
			model = getDmiInfo();
			String ex = e1.toString();
			ex = (ex == null) ? "" : ex;
			if (model.length() == 0 && ex.indexOf("ExceptionForUI") != -1) {
				throw new UiException();
			}

			return model;
		}

		try {
			// Two plain AT probes come before ATE0V1, which turns command echo off and verbose
			// result codes on; the probe replies go into the same buffer and are not examined.
			System.out.println("Send1");
			socket.sendData("AT\r".getBytes(), 2000);
			socket.receiveData(buffer, 5000);
			socket.sendData("AT\r".getBytes(), 1000);
			socket.receiveData(buffer, 1000);
			socket.receiveData(buffer, 2000);

			int ret = socket.sendData("ATE0V1\r".getBytes(), 5000);
			if (ret == 0) {
				System.out.println("Recv1");

				socket.receiveData(buffer, 5000);
				if (buffer.data != null) {
					LorriTorLog.logInfo(logTag, new String(buffer.data));
				}
			}

		} catch (QueryException e2) {
			e2.printStackTrace();
			closeQuietly(socket);
			return model;
		}

		try {
			System.out.println("Send2");
			int ret = socket.sendData("AT+GMM\r".getBytes(), 5000);
			if (ret == 0) {
				System.out.println("Recv2");

				try {
					// Waits a second before reading so the model reply has time to arrive.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				socket.receiveData(buffer, 2000);
				if (buffer.data != null) {
					LorriTorLog.logInfo(logTag, new String(buffer.data));
				}
			}
		} catch (QueryException e2) {
			e2.printStackTrace();
			closeQuietly(socket);
			return model;
		}

		try {
			socket.closeAll();
		} catch (Exception e3) {
			e3.printStackTrace();
			return model;
		}

		if (buffer.data != null) {

			String response = new String(buffer.data);
			LorriTorLog.logInfo(logTag, response);

			// A stale OK is stripped only when it starts the reply.
			if (response.indexOf("\r\nOK\r\n") == 0)
				response = response.substring("\r\nOK\r\n".length());

			// Patterns are tried as CGMM, then MODEL=, then generic. "\r\n+CGMM: ABC\r\nOK\r\n"
			// gives ABC, and a quoted "MODEL=XYZ" gives XYZ. A bare "\r\nXYZ\r\n" falls to the
			// generic pattern, which also accepts an optional +GMM: prefix. Without the strip
			// above, that pattern would capture OK from "\r\nOK\r\nXYZ\r\n".
			Pattern p_gmm = Pattern.compile("\r*\n*(?:\\+GMM:)? ?(.+?)\r+\n+");
			Pattern p_mmgc = Pattern.compile("(?:\\+CGMM: )(.+?)(?:\r\n)*OK");
			Pattern p_gbmd = Pattern.compile(".+\"MODEL=(.+?)\"");

			Matcher m_gmm = p_gmm.matcher(response);
			Matcher m_cgmm = p_mmgc.matcher(response);
			Matcher m_gbmd = p_gbmd.matcher(response);

			if (m_cgmm.find()) {
				model = m_cgmm.group(1);
			} else if (m_gbmd.find()) {
				model = m_gbmd.toMatchResult().group(1);
			} else if (m_gmm.find()) {
				model = m_gmm.toMatchResult().group(1);
			}
			model = model.trim();

			// Any model that contains BlackBerry is reduced to that single word.
			if (model.indexOf("BlackBerry") != -1)
				model = "BlackBerry";
		}

		return model;
	}

	/**
	 * Opens its own socket on the DMI service with DmiLengthCheck as checker. Through ObexClient
	 * it runs a connect, repeated get requests until the final packet, and a disconnect, then
	 * reads the model name from the joined body. Any failure returns an empty string, and send,
	 * receive and parse failures also close the socket.
	 */
	public String getDmiInfo() throws UiException {

		String model = "";
		ResponseBuffer buffer = new ResponseBuffer();
		if (!dunEnabled) {
			return model;
		}

		ResponseBuffer responseBuffer = new ResponseBuffer();
		BluetoothCommHelper socket = new BluetoothCommHelper(context, device,
				handler);

		UUID cli_uuid = UUID.fromString(DMI_SERVICE_UUID);

		DmiLengthCheck check = new DmiLengthCheck(this);
		socket.setDataChecker(check);
		ObexClient obexClient = new ObexClient();
		try {
			if (0 != socket.openPort(cli_uuid))
				return model;
		} catch (Throwable t) {
			t.printStackTrace();
			return model;
		}

		byte[] sendBuff = obexClient.buildConnectRequest();
		if (sendBuff == null || sendBuff.length == 0)
			return model;

		int ret = -1;

		try {
			ret = socket.sendData(sendBuff, timeoutMs);
			if (ret != 0) {
				closeQuietly(socket);
				return model;
			}

			ret = socket.receiveData(responseBuffer, timeoutMs);

		} catch (Exception e) {
			closeQuietly(socket);
			return model;
		}

		if (ret != 0 || !obexClient.parseConnectResponse(responseBuffer.data)) {
			closeQuietly(socket);
			return model;
		}
		// receive DMI packet

		if (obexClient.buildCapabilityRequest()) {
			while (true) {
				sendBuff = obexClient.buildGetObjectRequest();
				if (null == sendBuff || 0 == sendBuff.length) {
					closeQuietly(socket);
					return model;
				}

				try {
					ret = socket.sendData(sendBuff, timeoutMs);
					if (ret != 0) {
						closeQuietly(socket);
						return model;
					}

					ret = socket.receiveData(buffer, timeoutMs);

				} catch (Exception e) {
					closeQuietly(socket);
					return model;
				}

				if (ret != 0 || !obexClient.parseGetObjectResponse(buffer.data)) {
					closeQuietly(socket);
					return model;
				}

				byte[] readPacket;
				try {
					if (!obexClient.isFinalPacket())
						continue;

					readPacket = obexClient.joinBodyChunks();
					sendBuff = obexClient.buildDisconnectRequest();
				} catch (Exception e) {
					continue;
				}

				try {
					socket.sendData(sendBuff, timeoutMs);
					// The disconnect reply is not read; a fixed three-second pause follows before
					// the socket is closed.
					Thread.sleep(3000);
				} catch (Exception e) {
				}

				if (obexClient.parseModelName(readPacket))
					model = obexClient.getModelName();

				try {
					socket.closeAll();
				} catch (QueryException e) {
					e.printStackTrace();
				}
				return model;
			}
		}

		return model;
	}

	/**
	 * Closes the socket and logs any exception instead of passing it on, so failure paths can
	 * return a value directly.
	 */
	private void closeQuietly(BluetoothCommHelper s) {
		try {
			s.closeAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
