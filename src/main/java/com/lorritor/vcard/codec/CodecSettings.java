package com.lorritor.vcard.codec;

import com.lorritor.log.LorriTorLog;
import com.lorritor.vcard.VCardReader;
import com.lorritor.vxx.codec.DecoderException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * vCard 2.1 lexer: reads BEGIN/END records and "group.NAME;PARAM=VALUE:value" lines and hands
 * each part to a VCardReader. A line that starts with a blank continues the line before it, and a
 * quoted-printable value ending in "=" continues on the next line.
 */
public class CodecSettings
{
	/** Characters that a backslash escapes in a value (from the vCard policy). */
	public static String escChar = ";\\";
	/** Whether escapes are also resolved in values that are not split into components. */
	public static boolean escSingleField = true;

	protected TimedReader reader;
	protected VCardReader builder;
	private String nextLine;

	/** name of the outermost record this lexer reads */
	protected String recordType()
	{
		return "VCARD";
	}

	protected String escapeChars()
	{
		return escChar;
	}

	protected boolean escapeSingleField()
	{
		return escSingleField;
	}

	/** properties whose value is split into components at each unescaped ";" */
	protected boolean isStructured(String name)
	{
		return name.equals("N") || name.equals("ADR") || name.equals("ORG");
	}

	/** Returns false when the text is no well-formed record of recordType(). */
	public boolean parse(InputStream is, String charset, VCardReader builder) throws IOException
	{
		this.reader = new TimedReader(new InputStreamReader(is, charset));
		this.builder = builder;
		this.nextLine = reader.readLine();
		builder.start();
		String line = readLine();
		while (line != null && line.trim().length() == 0)
			line = readLine();
		if (line == null || !recordType().equalsIgnoreCase(recordName(line, "BEGIN")))
			return false;
		boolean result = parseRecord(recordType());
		builder.end();
		return result;
	}

	/** The text after "BEGIN:" or "END:", or null when the line is no such line. */
	private String recordName(String line, String keyword)
	{
		int colon = line.indexOf(':');
		if (colon < 0 || !line.substring(0, colon).trim().equalsIgnoreCase(keyword))
			return null;
		return line.substring(colon + 1).trim().toUpperCase();
	}

	private boolean parseRecord(String type) throws IOException
	{
		builder.startRecord(type);
		String line;
		while ((line = readLine()) != null)
		{
			if (line.trim().length() == 0)
				continue;
			String begin = recordName(line, "BEGIN");
			if (begin != null)
			{
				if (!parseRecord(begin))
					return false;
				continue;
			}
			String end = recordName(line, "END");
			if (end != null)
			{
				if (!end.equals(type))
					return false;
				builder.endRecord();
				return true;
			}
			if (!parseProperty(line))
				return false;
		}
		LorriTorLog.logError("CodecSettings", "END:" + type + " is missing");
		return false;
	}

	/** One logical line: following lines that start with a blank are joined without the blank. */
	protected String readLine() throws IOException
	{
		String line = nextLine;
		if (line == null)
			return null;
		nextLine = reader.readLine();
		while (nextLine != null && nextLine.length() > 0
				&& (nextLine.charAt(0) == ' ' || nextLine.charAt(0) == '\t'))
		{
			line = line + nextLine.substring(1);
			nextLine = reader.readLine();
		}
		return line;
	}

	private boolean parseProperty(String line) throws IOException
	{
		int colon = line.indexOf(':');
		if (colon <= 0)
		{
			LorriTorLog.logError("CodecSettings", "not a property line: " + line);
			return false;
		}
		String[] head = line.substring(0, colon).split(";");
		String value = line.substring(colon + 1);

		builder.startProperty();
		String name = head[0].trim();
		int dot = name.indexOf('.');
		if (dot > 0)
		{
			builder.propertyGroup(name.substring(0, dot));
			name = name.substring(dot + 1);
		}
		name = name.toUpperCase();
		builder.propertyName(name);

		boolean quoted = false;
		for (int i = 1; i < head.length; ++i)
		{
			String param = head[i].trim();
			if (param.length() == 0)
				continue;
			int eq = param.indexOf('=');
			String type = (eq < 0) ? "TYPE" : param.substring(0, eq).trim().toUpperCase();
			String paramValue = (eq < 0) ? param : param.substring(eq + 1).trim();
			if (eq < 0 && (param.equalsIgnoreCase("QUOTED-PRINTABLE") || param.equalsIgnoreCase("BASE64")))
				type = "ENCODING";
			builder.propertyParamType(type);
			addParamValues(paramValue);
			if (type.equals("ENCODING") && paramValue.equalsIgnoreCase("QUOTED-PRINTABLE"))
				quoted = true;
		}

		// soft line breaks of quoted-printable text
		while (quoted && value.endsWith("=") && nextLine != null)
		{
			value = value.substring(0, value.length() - 1) + readLine();
		}

		List<String> values;
		boolean structured = isStructured(name);
		if (structured)
			values = split(value);
		else
		{
			values = new ArrayList<String>();
			values.add(escapeSingleField() ? unescape(value) : value);
		}
		try
		{
			builder.propertyValues(value, structured, values);
		}
		catch (DecoderException e)
		{
			LorriTorLog.logError("CodecSettings", e.getMessage());
			VCardParser.warnings.add(name + ": " + e.getMessage());
			builder.propertyName("FDINCORRECTFIELD");
		}
		builder.endProperty();
		return true;
	}

	/** A 2.1 parameter holds one value. */
	protected void addParamValues(String paramValue)
	{
		builder.propertyParamValue(paramValue);
	}

	/** the character that an escaped c stands for, or -1 when c is not escaped */
	protected int escaped(char c)
	{
		return (escapeChars().indexOf(c) >= 0) ? c : -1;
	}

	protected String unescape(String text)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); ++i)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && escaped(text.charAt(i + 1)) >= 0)
			{
				out.append((char) escaped(text.charAt(++i)));
				continue;
			}
			out.append(c);
		}
		return out.toString();
	}

	/** Splits at each ";" that no backslash escapes and resolves the escapes in each part. */
	protected List<String> split(String text)
	{
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < text.length(); ++i)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && escaped(text.charAt(i + 1)) >= 0)
			{
				part.append((char) escaped(text.charAt(++i)));
				continue;
			}
			if (c == ';')
			{
				parts.add(part.toString());
				part.setLength(0);
				continue;
			}
			part.append(c);
		}
		parts.add(part.toString());
		return parts;
	}
}
