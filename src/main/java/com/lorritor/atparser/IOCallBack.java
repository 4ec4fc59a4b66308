/*
 * Transport hooks that CmdGroup uses to send command bytes and receive replies, each with a
 * timeout.
 */
package com.lorritor.atparser;

import com.lorritor.bluetooth.ByteArrayData;

public interface IOCallBack {
	public int send(byte[] data, int timeout) throws Exception;
	public int recv(ByteArrayData data, int timeout) throws Exception;
}
