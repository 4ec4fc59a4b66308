/*
 * Adapts a Bluetooth RFCOMM socket to the OBEX transport interface. The stream methods return the
 * socket's own streams, wrapped in data streams on request, and close closes the socket. connect,
 * create, disconnect and listen only write a log line.
 */
package com.lorritor.fdbtserver;

import android.bluetooth.BluetoothSocket;

import com.lorritor.log.LorriTorLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.obex.ObexTransport;

/**
 * This class implements SDK's ObexTransport interface to enable RFCOMM transport socket.
 * 
 * @see ObexTransport
 */
public class RfcommTransport implements ObexTransport
{
    /**
     * Must be non-null, because close and both stream openers use it without a check.
     */
    private BluetoothSocket mSocket = null;
  
    public RfcommTransport(BluetoothSocket rfcommsocket)
    {
       mSocket = rfcommsocket;
    }

	public void close() throws IOException
	{
		mSocket.close();
	}

	public void connect() throws IOException
	{
		LorriTorLog.logInfo("FdbtRfcommTransport","");
	}

	public void create() throws IOException
	{
		LorriTorLog.logInfo("FdbtRfcommTransport","connect");
	}

	public void disconnect() throws IOException
	{
		LorriTorLog.logInfo("FdbtRfcommTransport","connect");
	}

	public void listen() throws IOException
	{
		LorriTorLog.logInfo("FdbtRfcommTransport","connect");
	}

	public DataInputStream openDataInputStream() throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException
	{
		return new DataOutputStream(openOutputStream());
	}

	public InputStream openInputStream() throws IOException
	{
		return mSocket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException
	{
		return mSocket.getOutputStream();
	}

}
