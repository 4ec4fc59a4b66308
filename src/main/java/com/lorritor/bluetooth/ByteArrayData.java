/*
 * Mutable holder that receive calls fill, so callers read the received bytes back from buffer.
 */
package com.lorritor.bluetooth;

public class ByteArrayData{
	public byte[] buffer = null;
}
