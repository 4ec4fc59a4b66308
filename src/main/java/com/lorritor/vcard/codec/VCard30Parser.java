package com.lorritor.vcard.codec;

/**
 * vCard 3.0 lexer: a parameter may list several values separated by ",", possibly in quotes, and
 * a value may escape "\n" (a line break), "," and ";" besides the policy's characters.
 */
public class VCard30Parser extends CodecSettings
{
	@Override
	protected void addParamValues(String paramValue)
	{
		String[] values = paramValue.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		for (int i = 0; i < values.length; ++i)
		{
			String value = values[i].trim();
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
			builder.propertyParamValue(value);
		}
	}

	@Override
	protected int escaped(char c)
	{
		if (c == 'n' || c == 'N')
			return '\n';
		if (c == ',' || c == ';' || c == '\\')
			return c;
		return super.escaped(c);
	}
}
