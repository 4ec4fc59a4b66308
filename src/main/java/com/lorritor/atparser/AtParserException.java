/*
 * Checked exception type that carries an optional detail message.
 */
package com.lorritor.atparser;

public class AtParserException extends Exception {
	public AtParserException(){
		super();
	}
	public AtParserException(String message){
		super(message);
	}
}
