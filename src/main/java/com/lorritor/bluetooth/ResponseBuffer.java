/*
 * Out-parameter holder whose data field a socket receive call fills; it is null until then.
 */
package com.lorritor.bluetooth;

public class ResponseBuffer {
	public byte[] data=null;
}
