/*
 * Opens an RFCOMM connection to one remote Bluetooth device, writes raw bytes and gathers replies
 * until a DataChecker accepts them. connectSocket starts two watchdog threads that read this
 * object's fields. ConnectMonitorThread closes everything if the connection is not up after about
 * 30 seconds, and ReceiveTimeoutThread does the same when a write runs past the timeout given to
 * sendData. Callers set the device, handler and DataChecker, call openPort, pair sendData with
 * receiveData, and finish with closeAll.
 */
package com.lorritor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.lorritor.log.LorriTorLog;
import com.lorritor.service.BTHideAPIRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

//Blue tooth communication helper class.

public class BluetoothCommHelper {

	/**
	 * Static, so it reflects the latest connect or close by any instance; it is read and written
	 * only under the class lock.
	 */
	private static boolean portOpen = false;

	String logTag = "DMI_BT_COMM";

	// Blue tooth related variables.
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	protected BluetoothSocket socket = null;
	int receiveTimeout = 0;
	boolean closed = false;
	/**
	 * Starts true; sendData makes it false only while a write is running, which is the window
	 * ReceiveTimeoutThread times.
	 */
	boolean sending = true;
	long lastSendTime = 0;
	private BluetoothDevice device;

	private DataChecker dataChecker;

	private Handler handler = null;

	boolean connected = false;
	private boolean cancelRecv = false;

	private Context context = null;

	public BluetoothCommHelper(Context context){
		this.context = context;
	}

	public BluetoothCommHelper(Context context,BluetoothDevice device,Handler handler){
		this.context = context;
		this.device = device;
		this.handler = handler;
	} 

	private synchronized void setReceiveTimeout(int iTimeout) {
		receiveTimeout = iTimeout;
	}

	private synchronized void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	public static boolean isPortOpen() {
		synchronized(BluetoothCommHelper.class) {
			return portOpen;
		}    	
	}

	private static void setPortOpen(boolean open){
		synchronized(BluetoothCommHelper.class) {
			portOpen = open;
		}
	}

	private synchronized void setSending(boolean value){
		sending = value;
	}

	/**
	 * Returns 0 when buf.data holds a complete reply, 100 on timeout or cancel, 101 on a read
	 * error and 104 with no open connection. The timeout runs from the call's start, not from the
	 * last data: with 3000 ms, a reply still incomplete at 3000 ms ends as 100 even if bytes kept
	 * arriving.
	 */
	public int receiveData(ResponseBuffer buf, int timeout){
		if (outputStream != null) {
			// timeout unless another status is set below
			int status = 100;
			// Each read takes at most 5130 bytes, so longer replies arrive over several passes.
			byte[] data = new byte[5*1024 + 10];
			byte[] totalData = new byte[0];
			int totalLen = 0;
			int len = 0;
			int iNoDataInterval = 0;

			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			long startTime = System.currentTimeMillis();
			long currentTime;

			do {
				try {
					// The field is read once per pass, so a concurrent closeAll that nulls it
					// shows up as a closed stream and status 101.
					InputStream in = inputStream;
					if (in == null)
						throw new IOException("Stream closed");
					len = in.available();
					if (len != 0){
						LorriTorLog.logInfo(logTag,"len = " + len);
						len = in.read(data);
					} else {
						// With cancelRecv set, the wait ends after more than 10 seconds of idle
						// polls; the count grows by 50 per poll and resets only when a pass
						// reaches the loop's end.
						if (cancelRecv && (iNoDataInterval > 10000)) {
							LorriTorLog.logInfo(logTag, "Cancel receiving data. bCancelRecv = " + Boolean.toString(cancelRecv) + " iNoDataInterval = " +  Integer.toString(iNoDataInterval));
							status = 100;
							break;
						}
						currentTime = System.currentTimeMillis();
						if ((currentTime - startTime) < timeout) {
							try {
								Thread.sleep(50);
								iNoDataInterval += 50;
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							continue;
						} else {
							status = 100;
							break;
						}
					}

				} catch (IOException e) {
					LorriTorLog.logError(logTag,"Bluetooth Error = " + String.valueOf(108));
					e.printStackTrace();
					status = 101;
					break;
				}

				// Appends by copying into a new array; for example, reads of 3000 then 2000 bytes
				// give 5000 bytes that the checker sees whole.
				if (len > 0) {
					totalLen = totalData.length + len;
					byte[] temp = new byte[totalLen];
					if (totalData.length > 0)
						System.arraycopy(totalData, 0, temp, 0, totalData.length);
					System.arraycopy(data, 0, temp, totalData.length, len);
					totalData = temp;

					LorriTorLog.logDebug(logTag,"System.arraycopy success, total length: " + totalLen);

					// Partial data lives only in totalData and is lost on timeout.
					if (dataChecker.isComplete(totalData)) {
						buf.data = new byte[totalData.length];
						System.arraycopy(totalData, 0, buf.data, 0, totalData.length);
						LorriTorLog.logInfo(logTag,"The received data is complete and its length is " + buf.data.length);
						status = 0;
						break;
					}
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				currentTime = System.currentTimeMillis();
				iNoDataInterval = 0;
			} while ((currentTime - startTime) < timeout);

			return status;
		} else {
			return 104;
		}
	} 

	/**
	 * Makes up to five connectSocket attempts, sleeping 3 seconds after every failure including
	 * the last, and returns the last status; a UiException stops the retries at once.
	 */
	public int openPort(UUID bt_uuid) throws UiException 
	{
		int status = 0;

		for (int iRetry = 0; iRetry < 5; iRetry++) {
			status = connectSocket(bt_uuid,true);
			LorriTorLog.logInfo(logTag,"port open: " + status);
			if (status == 0)
			{
				break;
			}
			else
			{
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return status;	
	}
	/**
	 * Returns 0 on success and 103 for any IOException other than a refused connection, which
	 * throws UiException instead. With preFetch set it fetches UUIDs before connecting and again
	 * after a service-discovery failure.
	 */
	public int connectSocket(UUID bt_uuid,boolean preFetchSupportedUUIDs) throws UiException {	

		int bBluetoothError = 0;
		connected = false;
		cancelRecv = false;
		setPortOpen(false);
		
		LorriTorLog.logInfo(logTag,"btcommhelper open port:" + bt_uuid);
		
		try {
			notifyConnecting();
			
			// cancel discovery before connecting
			if(BluetoothAdapter.getDefaultAdapter().isDiscovering())
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			
			if(preFetchSupportedUUIDs){
				LorriTorLog.logInfo(logTag,"fetch uuid before connect");
				this.fetchUuids();
			}
			
			socket = device.createRfcommSocketToServiceRecord(bt_uuid);
			LorriTorLog.logInfo(logTag,"Begin to connect");
			// the monitor thread closes the connection if connecting takes too long
			ConnectMonitorThread thread = new ConnectMonitorThread(this);
			thread.start();
			socket.connect();
			connected = true;
			LorriTorLog.logInfo(logTag,"Successful connect");
			notifyIdle();
			// open the streams
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			closed = false;
			// closed is cleared first because the watchdog loops only while it is false.
			new ReceiveTimeoutThread(this).start();
			// mark the port as open
			setPortOpen(true);
		} catch (IOException e) {
			// Setting connected here as well ends the monitor thread's wait after a failed
			// attempt.
			connected = true;
			notifyIdle();
			e.printStackTrace();

			try {
				LorriTorLog.logWarn(logTag,"close socket");
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String strInfo = 
					new StringBuilder("----connection error----").append(e.getMessage()).toString();                
			LorriTorLog.logError(logTag, strInfo);                
			// The error kind comes from matching the message text; it only feeds the log, since
			// this branch returns 103 whatever matched.
			if ("Connection refused".equalsIgnoreCase(e.getMessage()) || 
					"socket failed to connect".equalsIgnoreCase(e.getMessage())) {
				bBluetoothError = 107;
				LorriTorLog.logWarn(logTag,"Bluetooth Error = " + String.valueOf(bBluetoothError));
				throw new UiException();
			} else if ("Service discovery failed".equalsIgnoreCase(e.getMessage())) {
				bBluetoothError = 106;
				LorriTorLog.logWarn(logTag,"Bluetooth Error = " + String.valueOf(bBluetoothError));
				if (preFetchSupportedUUIDs) {
					fetchUuids();
				}                
			} else if ("Software caused connection abort".equalsIgnoreCase(e.getMessage())) {
				bBluetoothError = 110;
				LorriTorLog.logWarn(logTag,"Bluetooth Error = " + String.valueOf(bBluetoothError));
			} else {
				bBluetoothError = 103;
				LorriTorLog.logWarn(logTag,"Bluetooth Error = " + String.valueOf(bBluetoothError));
			}

			return 103;
		} finally {
			notifyIdle();
		}

		System.out.println("Exit OpenPort");
		return bBluetoothError;
	}

	/**
	 * timeout is not applied here; it becomes the limit ReceiveTimeoutThread gives this write,
	 * counted from lastSendTime. Returns 0, or 104 with no connection; a write error throws
	 * QueryException.
	 */
	public int sendData(byte[] buffer, int timeout) throws QueryException {

		int status = 0;

		if (outputStream == null) {
			status = 104;
		} else {
			setReceiveTimeout(timeout);
			lastSendTime = System.currentTimeMillis();
			setLastSendTime(lastSendTime);

			// Set back to true on both outcomes, so the watchdog times only the write itself.
			setSending(false);


			try {
				outputStream.write(buffer);
				outputStream.flush();  
				setSending(true);
			} catch (IOException e) {
				LorriTorLog.logError(logTag,"Bluetooth Error = " + String.valueOf(108));
				e.printStackTrace();
				setSending(true);
				throw new QueryException("Send exception!");
			}

		}

		return status;
	}

	/*
	 * Set the remote blue tooth device and the status handler.
	 */
	public void setRemoteDevice(BluetoothDevice device,Handler handler) {
		LorriTorLog.logWarn(logTag,"setRemoteBTDevice: "+device);
		LorriTorLog.logWarn(logTag,"address: "+device.getAddress()+"| state: "+device.getBondState());
		this.device = device;
		this.handler = handler;
	}

	public void setDataChecker(DataChecker checker) {
		dataChecker = checker;
	}

	public void setCancelRecv(boolean bCancel) {
		LorriTorLog.logInfo(logTag,"cancel recv flag: " + bCancel);
		cancelRecv = bCancel;
	}

	/**
	 * Registers an ACTION_UUID receiver, requests an SDP fetch and polls every 100 ms for about 10
	 * seconds. Returns the receiver's uuids whether or not it resolved, or null after a caught
	 * exception.
	 */
	public ArrayList fetchUuids(){		
		ArrayList supportedUUIDs = null;
		LorriTorLog.logInfo(logTag,"enter function getFetchUuidsWithSdp");
		BTSDPReceiver btSDPReceiver = null;

		try {
			//register broadcast receiver
			btSDPReceiver = new BTSDPReceiver(device);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_UUID);
			context.registerReceiver(btSDPReceiver, intentFilter);

			//send the fetch uuids request
			if(!device.fetchUuidsWithSdp())
				LorriTorLog.logDebug(logTag,"Function fetchUuidsWithSdp returned false: the sanity check fails");

			//wait for the response
			int i = 0;
			// After 100 sleeps i ends at 101, which the timeout test below catches with i >= 100.
			do{
				if(btSDPReceiver.resolved || i++ >= 100)
					break;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while(true);

			//timeout
			if(!btSDPReceiver.resolved && i >= 100){
				LorriTorLog.logError(logTag, "fetchUuidsWithSdp is timeout.");
			}		

			supportedUUIDs = btSDPReceiver.uuids;


		} catch (Exception e) {
			e.printStackTrace();
		}
		if(btSDPReceiver != null){
			context.unregisterReceiver(btSDPReceiver);
		}
		LorriTorLog.logInfo(logTag,"exit function getFetchUuidsWithSdp");
		return supportedUUIDs;
	}

	public void runService(){
		BTHideAPIRunner hbApi = new BTHideAPIRunner(device);
		hbApi.dmi_api_fetchUuidsWithSdp();
	}

	/**
	 * Both notifications use what code 10, with arg1 1 for connecting and 0 for idle; nothing is
	 * sent without a handler.
	 */
	public void notifyConnecting(){
		if(handler != null)
			handler.sendMessage(handler.obtainMessage(10,1,0));		
	}

	public void notifyIdle(){
		if(handler != null)
			handler.sendMessage(handler.obtainMessage(10,0,0));
	}

	/**
	 * Each resource closes in its own try so one failure leaves no other open. Nulling the streams
	 * makes later sendData and receiveData calls return 104, and setting closed stops
	 * ReceiveTimeoutThread.
	 */
	public void closeAll() throws QueryException {

		setPortOpen(false); 

		closed = true;

		notifyIdle();

		LorriTorLog.logDebug(logTag,"close bluetooth called!!");

		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if(inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if(outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
