package com.lorritor;

/**
 * Failure of an exchange with the old phone: a command that got no answer, an error answer or
 * data that can't be read.
 */
public class ATException extends Exception {

	public ATException() {
		super();
	}

	public ATException(String message) {
		super(message);
	}
}
