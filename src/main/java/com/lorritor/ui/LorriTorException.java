/*
 * Checked exception whose four constructors pass message and cause straight to Exception's
 * matching constructors.
 */
package com.lorritor.ui;

public class LorriTorException extends Exception {
	private static final long serialVersionUID = 1L;

	public LorriTorException() {
		super();
	}

	public LorriTorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public LorriTorException(String detailMessage) {
		super(detailMessage);
	}

	public LorriTorException(Throwable throwable) {
		super(throwable);
	}

}
