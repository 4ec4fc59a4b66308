package com.lorritor.vxx.codec;

/**
 * Thrown by a VBuilder when a property value cannot be decoded (bad quoted-printable, unknown
 * charset).
 */
public class DecoderException extends Exception
{
	public DecoderException(String message)
	{
		super(message);
	}
}
