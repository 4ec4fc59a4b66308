/*
 * Checked exception for vCard codec failures, with an optional message; a parse-error subclass
 * extends it.
 */
package com.lorritor.vcard.codec;

public class VCardException extends Exception
{
	public VCardException()
	{
		super();
	}

	public VCardException(String message)
	{
		super(message);
	}
}
