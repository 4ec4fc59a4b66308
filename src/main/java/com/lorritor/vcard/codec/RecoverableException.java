package com.lorritor.vcard.codec;

/**
 * A vCard error after which parsing may go on.
 */
public class RecoverableException extends VCardException
{
	public RecoverableException()
	{
		super();
	}

	public RecoverableException(String message)
	{
		super(message);
	}
}
