package com.lorritor;

/**
 * Checked error of a read, parse or AT exchange step; CancelException and SyncFailureException
 * extend it.
 */
public class ATException extends Exception {
	public ATException() {
		super();
	}

	public ATException(String msg) {
		super(msg);
	}
}
