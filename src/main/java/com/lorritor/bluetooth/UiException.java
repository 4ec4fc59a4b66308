/*
 * Throwable thrown by connectSocket on a refused connection; errorCode stays 0 there.
 */
package com.lorritor.bluetooth;

public class UiException extends Throwable
{
	public static int severity = 2;
	public Integer errorCode = new Integer(0);

	public String toString()
	{
		return "ExceptionForUI" + errorCode.toString();
	}
}
