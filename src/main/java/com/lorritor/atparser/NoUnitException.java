/*
 * Checked exception that carries an optional detail message.
 */
package com.lorritor.atparser;

public class NoUnitException extends Exception {
	public NoUnitException(){
		
	}
	
	public NoUnitException(String s){
		super(s);
	}
}
