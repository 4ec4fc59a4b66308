/*
 * Subclass of VCardException, so handlers catching VCardException also receive it.
 */
package com.lorritor.vcard.codec;

public class VCardParseException extends VCardException
{
	public VCardParseException()
	{
		super();
	}

	public VCardParseException(String message)
	{
		super(message);
	}
}
