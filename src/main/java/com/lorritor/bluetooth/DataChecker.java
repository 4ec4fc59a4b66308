/*
 * Tells receiveData when the bytes gathered so far form a complete reply.
 */
package com.lorritor.bluetooth;

public interface DataChecker {

	public boolean isComplete(byte[] receivedData);
}
