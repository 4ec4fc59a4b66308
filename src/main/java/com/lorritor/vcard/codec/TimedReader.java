/*
 * Buffered reader that adds the wall-clock milliseconds spent in each readLine call to a running
 * total.
 */
package com.lorritor.vcard.codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

class TimedReader extends BufferedReader
{
	private long elapsedMillis;

	public TimedReader(Reader in)
	{
		super(in);
	}

	@Override
	public String readLine() throws IOException
	{
		long start = System.currentTimeMillis();
		String line = super.readLine();
		long elapsed = System.currentTimeMillis() - start;
		this.elapsedMillis += elapsed;
		return line;
	}
}
