package com.lorritor.vcard;

import com.lorritor.vxx.VBuilder;
import com.lorritor.vxx.codec.DecoderException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds VxxEntry records from the events of a vCard or vCalendar lexer (vcard.codec.CodecSettings
 * and its subclasses) and decodes each value: quoted-printable text into the CHARSET parameter's
 * charset (quotedPrintCharset when there is none), other text from defaultCharset into the
 * CHARSET parameter's charset. A forced charset replaces the CHARSET parameter.
 */
public class VCardReader implements VBuilder
{
	/** Charset of quoted-printable bytes whose property names no CHARSET. Shared by all readers. */
	public static String quotedPrintCharset = "ISO-8859-1";

	/** all records in the order they begin; a nested record follows its parent */
	public List<VxxEntry> entries = new ArrayList<VxxEntry>();

	private String defaultCharset;
	private String forcedCharset;
	private boolean strictLineBreaks;

	private ArrayList openEntries = new ArrayList();
	private VxxProperty property;
	private String paramType;
	private String encoding;
	private String charset;

	public VCardReader(String defaultCharset, String forcedCharset, boolean strictLineBreaks)
	{
		this.defaultCharset = defaultCharset;
		this.forcedCharset = forcedCharset;
		this.strictLineBreaks = strictLineBreaks;
	}

	public void start()
	{
	}

	public void end()
	{
	}

	public void startRecord(String type)
	{
		VxxEntry entry = new VxxEntry();
		entry.name = type;
		entries.add(entry);
		openEntries.add(entry);
	}

	public void endRecord()
	{
		if (openEntries.size() > 0)
			openEntries.remove(openEntries.size() - 1);
	}

	public void startProperty()
	{
		property = new VxxProperty();
		paramType = null;
		encoding = null;
		charset = null;
	}

	public void endProperty()
	{
		if (openEntries.size() > 0 && property != null)
			((VxxEntry) openEntries.get(openEntries.size() - 1)).properties.add(property);
		property = null;
	}

	public void propertyName(String name)
	{
		property.name = name;
	}

	public void propertyGroup(String value)
	{
	}

	public void propertyParamType(String value)
	{
		paramType = value.toUpperCase();
	}

	public void propertyParamValue(String value)
	{
		if ("ENCODING".equals(paramType))
			encoding = value.toUpperCase();
		else if ("CHARSET".equals(paramType))
			charset = value;
		else if ("TYPE".equals(paramType))
			property.params.add(value.toUpperCase());
	}

	public void propertyValues_MultiFiled(String field, List<String> valueList)
	{
		property.value = field;
		property.components.addAll(valueList);
	}

	public void propertyValues(String field, boolean hasMultiValues, List<String> valueList)
			throws DecoderException
	{
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < valueList.size(); ++i)
		{
			String text = DecodeCurField(valueList.get(i));
			property.components.add(text);
			if (i > 0)
				joined.append(';');
			joined.append(text);
		}
		property.value = joined.toString();
	}

	public String DecodeCurField(String rawData) throws DecoderException
	{
		String target = (forcedCharset != null) ? forcedCharset : charset;
		try
		{
			if ("QUOTED-PRINTABLE".equals(encoding))
			{
				byte[] bytes = decodeQuotedPrintable(rawData);
				return new String(bytes, (target != null) ? target : quotedPrintCharset);
			}
			if ("BASE64".equals(encoding) || "B".equals(encoding))
			{
				return rawData.replaceAll("\\s", "");
			}
			String text = rawData;
			if (target != null && !target.equalsIgnoreCase(defaultCharset))
				text = new String(rawData.getBytes(defaultCharset), target);
			if (strictLineBreaks)
				text = text.replaceAll("\r?\n", "\r\n");
			return text;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new DecoderException("unknown charset " + target);
		}
	}

	/** "=XX" becomes one byte, "=" at a line end is a soft break; other characters stay. */
	private byte[] decodeQuotedPrintable(String text) throws DecoderException, UnsupportedEncodingException
	{
		byte[] in = text.getBytes(quotedPrintCharset);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; ++i)
		{
			byte b = in[i];
			if (b != '=')
			{
				out.write(b);
				continue;
			}
			if (i + 1 < in.length && (in[i + 1] == '\r' || in[i + 1] == '\n'))
			{
				i++;
				if (in[i] == '\r' && i + 1 < in.length && in[i + 1] == '\n')
					i++;
				continue;
			}
			if (i + 1 == in.length)
				continue;
			int hi = (i + 2 < in.length) ? Character.digit(in[i + 1], 16) : -1;
			int lo = (i + 2 < in.length) ? Character.digit(in[i + 2], 16) : -1;
			if (hi < 0 || lo < 0)
				throw new DecoderException("bad quoted-printable text: " + text);
			out.write((hi << 4) | lo);
			i += 2;
		}
		return out.toByteArray();
	}
}
