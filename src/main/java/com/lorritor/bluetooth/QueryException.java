/*
 * Checked exception that BtQuery catches around socket sends, receives and closes.
 */
package com.lorritor.bluetooth;

@SuppressWarnings("serial")
public class QueryException extends Exception {
	public QueryException(String msg) {
		super(msg);
	}
}
