/*
 * Parses a single vCard text into an ItemRecord. parse strips NUL characters, and
 * parseWithFallback detects the version, optionally unfolds continuation lines and runs a
 * version-specific parser that fills a VCardReader with entries. If the 2.1 parser fails, it
 * retries once with the 3.0 parser and throws when that also fails. Only the first entry is mapped
 * onto the item, either fully through applyFields or just its TITLE and URL through
 * applyTitleAndUrl, and collected warnings are appended afterwards. The version field and the
 * static warnings list outlive each call, so the version chosen for one buffer is reused for later
 * ones on the same instance.
 */
package com.lorritor.vcard.codec;

import android.content.Context;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;
import com.lorritor.vcard.ParseConfig;
import com.lorritor.vcard.VCardReader;
import com.lorritor.vcard.VxxEntry;
import com.lorritor.vcard.VxxParser;
import com.lorritor.vcard.VxxProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VCardParser
{
	/**
	 * Version-specific parser rebuilt by detectVersion on every parse attempt: a plain
	 * CodecSettings for 2.1, a VCard30Parser for 3.0.
	 */
	CodecSettings parser = null;
	/**
	 * Null until the first detection. Once set, by detection or by the 2.1-to-3.0 fallback, it is
	 * never reset, so later buffers skip detection.
	 */
	String version = null;
	public static Context context = null;
	/**
	 * Static, so every instance shares it; parse clears it before parsing and afterwards copies
	 * each entry, cast to String, into field 9005.
	 */
	public static ArrayList warnings = new ArrayList();

	/**
	 * Maps each property of the entry onto the item by code lookup in cfg.vcardPropertyCodes. N
	 * and ADR are split by component position, ORG becomes a grouped field, and every other
	 * property is looked up under its name and copied as one string field.
	 */
	private void applyFields(ParseConfig cfg, VxxEntry entry, ItemRecord item)
	{
		int count = entry.properties.size();
		for (int i = 0; i < count; ++i)
		{
			VxxProperty prop = entry.properties.get(i);

			if (prop.name.equalsIgnoreCase("FDINCORRECTFIELD"))
				continue;
			if (prop.value.length() == 0)
				continue;

			String propName = prop.name;
			// Extends the lookup key with each configured type parameter the property carries, in
			// configured order; with a list "HOME;CELL" and a TEL property tagged CELL, the key
			// becomes "TEL;CELL".
			String typeList = (String) cfg.vcardTypeParams.get(prop.name);
			if (typeList != null)
			{
				String[] types = typeList.split(";");

				for (int j = 0; j < types.length; ++j)
				{
					if (prop.params.contains(types[j]))
						propName = propName + ";" + types[j];
				}
			}

			if (prop.name.compareToIgnoreCase("N") == 0)
			{
				int valueCount = prop.components.size();

				for (int j = 0; j < valueCount; ++j)
				{
					String text = prop.components.get(j);

					if (text.length() == 0)
					{
						continue;
					}

					Integer vcFieldCode = null;

					// Position 0 uses key LN, 1 FN, 2 MIDDLENAME, 3 TITLE and 4 SUFFIX; later
					// positions get no code and are dropped.
					switch (j)
					{
					case 0:
						vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName + ";LN");
						break;
					case 1:
						vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName + ";FN");
						break;
					case 2:
						vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName + ";MIDDLENAME");
						break;
					case 3:
						vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName + ";TITLE");
						break;
					case 4:
						vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName + ";SUFFIX");
						break;
					}

					if (vcFieldCode != null)
					{
						item.addStringField(vcFieldCode.intValue(), text);
					}
				}
			}
			else if (prop.name.compareToIgnoreCase("ADR") == 0)
			{
				// The whole address is dropped when the bare key has no code; otherwise a group
				// field with an empty value holds one child per non-empty component that has a
				// code.
				Integer vcFieldCode = (Integer) cfg.vcardPropertyCodes
						.get(propName);

				if (vcFieldCode != null)
				{
					ItemField grpField = new ItemField();

					grpField.setStringValue(vcFieldCode.intValue(), "");

					int valueCount = prop.components.size();

					for (int j = 0; j < valueCount; ++j)
					{
						String text = prop.components.get(j);

						if (text.length() == 0)
						{
							continue;
						}

						ItemField itemField = new ItemField();

						vcFieldCode = null;

						switch (j)
						{
						case 0:
							// post office box
							vcFieldCode = (Integer) cfg.vcardPropertyCodes
									.get(propName + ";POST");
							break;
						case 1:
							// extended
							vcFieldCode = (Integer) cfg.vcardPropertyCodes
									.get(propName + ";EXTENDED");
							break;
						case 2:
							// street
							vcFieldCode = (Integer) cfg.vcardPropertyCodes
									.get(propName + ";STREET");
							break;
						case 3:
							// locality
							vcFieldCode = (Integer) cfg.vcardPropertyCodes
									.get(propName + ";LOCALITY");
							break;
						case 4:
							// region
							vcFieldCode = (Integer) cfg.vcardPropertyCodes
									.get(propName + ";REGION");
							break;
						case 5:
							// postal code
							vcFieldCode = (Integer) cfg.vcardPropertyCodes
									.get(propName + ";POSTAL");
							break;
						case 6:
							// country
							vcFieldCode = (Integer) cfg.vcardPropertyCodes
									.get(propName + ";COUNTRY");
						}

						if (vcFieldCode != null)
						{
							itemField.setStringValue(vcFieldCode.intValue(),
									text);
							grpField.addChild(itemField);
						}
					}

					// Added even when every component was empty or unmapped, leaving an empty
					// group.
					item.addItemField(grpField);
				}
			}
			else if (prop.name.compareToIgnoreCase("ORG") == 0)
			{
				Integer vcFieldCode = null;

				ItemField grpField = new ItemField();

				// The group is created under the fixed code 4033 with an empty value before any
				// component is read.
				grpField.setStringValue(4033, "");

				int valueCount = prop.components.size();
				// Only the first two components are used; any further ones are ignored.
				for (int j = 0; j < valueCount; ++j)
				{
					String text = prop.components.get(j);

					if (text.length() == 0)
						continue;

					switch (j)
					{
					case 0:
						// company
						vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName + ";FIRM");

						// The company component is set on the group field itself rather than added
						// as a child.
						if (vcFieldCode != null)
						{
							grpField.setStringValue(vcFieldCode.intValue(),
									text);
						}
						break;
					case 1:
						// department
						vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName + ";DEPARTMENT");

						if (vcFieldCode != null)
						{
							ItemField itemField = new ItemField();

							itemField.setStringValue(vcFieldCode.intValue(),
									text);
							grpField.addChild(itemField);
						}
						break;
					}
				}
				// ORG always adds its group, even when neither component found a code.
				item.addItemField(grpField);
			}
			else
			{
				Integer vcFieldCode;
				if ((prop.value.length() > 0)
						&& (vcFieldCode = (Integer) cfg.vcardPropertyCodes
								.get(propName)) != null)
				{
					item.addStringField(vcFieldCode.intValue(), prop.value);
				}
			}
		}
	}

	/**
	 * The search needs a newline before VERSION:, so a VERSION line at the very start of the
	 * buffer is not found and 2.1 is assumed. The version line is checked for "2.1" first, then
	 * "3.0"; anything else also falls back to 2.1.
	 */
	private void detectVersion(String buffer)
	{
		if (version == null)
		{
			int idxVersion = buffer.indexOf("\nVERSION:");
			if (idxVersion == -1)
			{
				version = "vcard2.1";
			}
			else
			{
				// get the version line.
				int idxEnd = buffer.indexOf("\n", idxVersion + 1);
				if (idxEnd == -1)
				{
					idxEnd = buffer.length();
				}
				String verString = buffer.substring(idxVersion, idxEnd);
				// verString starts with the newline at index 0, so an index greater than 0 means a
				// match anywhere on the line.
				if (verString.indexOf("2.1") > 0)
				{
					version = "vcard2.1";
				}
				else if (verString.indexOf("3.0") > 0)
				{
					version = "vcard3.0";
				}
				else
				{
					version = "vcard2.1";
				}
			}
		}

		// A new parser object is built on every call, even when the version was already known.
		if (version.equals("vcard2.1"))
		{
			parser = new CodecSettings();
		}

		if (version.equals("vcard3.0"))
		{
			parser = new VCard30Parser();
		}
	}

	/**
	 * The VCardReader argument shadows the parser field: this.parser does the parsing and the
	 * argument collects the entries. Returns true or throws, recursing at most once.
	 */
	private boolean parseWithFallback(String buffer, VCardReader parser,
			boolean isFolding) throws VCardException, IOException
	{
		boolean result = false;
		detectVersion(buffer);
		if (isFolding)
		{
			buffer = unfoldLines(buffer);
		}

		result = this.parser.parse(
				new ByteArrayInputStream(buffer.getBytes()), "UTF-8", parser);

		if (!result)
		{
			if (version.equals("vcard2.1"))
			{
				// use 3.0's parser instead.
				LorriTorLog.logDebug("VCardParser",
						"Parse failed for vCard 2.1 parser. Try to use 3.0 parser.");
				// Switching the version before recursing makes detectVersion keep 3.0 and build a
				// VCard30Parser. The buffer passed on is already unfolded and is unfolded again
				// when isFolding is set.
				setVersion("vcard3.0");
				result = parseWithFallback(buffer, parser, isFolding);
			}
			else
			{
				// 3.0 has also failed.
				throw new VCardException(
						"parse failed.(even use 3.0 parser)");
			}
		}

		return result;
	}

	/**
	 * Rejoins folded lines and returns them separated by CRLF. quoted is set when the current
	 * property's header names QUOTED-PRINTABLE, and ignoreNextLine while such a value ends in a
	 * soft break '='. For "NOTE;ENCODING=QUOTED-PRINTABLE:ab=" followed by "cd", the output is
	 * "NOTE;ENCODING=QUOTED-PRINTABLE:abcd" plus CRLF.
	 */
	private String unfoldLines(final String orignal)
	{
		// Normalising CRLF first lets one split on LF handle both line endings.
		String text = orignal.replaceAll("\r\n", "\n");
		String[] lines = text.split("\n");
		StringBuilder result = new StringBuilder("");
		boolean ignoreNextLine = false;
		boolean quoted = false;

		for (int i = 0; i < lines.length; ++i)
		{
			// Inside a soft-break run, a line ending in '=' continues the run without its '='; any
			// other line ends the run and closes the value with CRLF. One leading space is removed
			// only when VxxParser.trimFoldedSpaces is set.
			if (ignoreNextLine && quoted)
			{
				if (lines[i].length() > 0
						&& lines[i].charAt(lines[i].length() - 1) == '=')
				{
					String toAppend = lines[i].substring(0,
							lines[i].length() - 1);
					if (toAppend.length() > 0 && toAppend.charAt(0) == ' ')
					{
						if (VxxParser.trimFoldedSpaces)
						{
							toAppend = toAppend.substring(1);
						}
					}

					result.append(toAppend);
				}
				else
				{
					String remainder = lines[i];
					if (remainder.length() > 0 && remainder.charAt(0) == ' ')
					{
						if (VxxParser.trimFoldedSpaces)
						{
							remainder = remainder.substring(1);
						}
					}
					result.append(remainder).append("\r\n");
					ignoreNextLine = false;
					quoted = false;
				}
			}
			else if (lines[i].indexOf(":") > 0
					&& (lines[i].indexOf(":") > 0 && lines[i].charAt(0) != ' '))
			{
				// Reached for a line with a colon past position 0 that does not begin with a
				// space; the part before the first colon is the property header.
				String header = lines[i].substring(0, lines[i].indexOf(":"));

				if (header.indexOf("QUOTED-PRINTABLE") >= 0)
				{
					quoted = true;
				}
				else
				{
					quoted = false;
				}

				if (quoted)
				{
					// The line cannot be empty here because it contains a colon, so reading its
					// last character stays in range.
					if (lines[i].charAt(lines[i].length() - 1) == '=')
					{
						ignoreNextLine = true;
					}
					else
					{
						ignoreNextLine = false;
					}
				}

				if (quoted && ignoreNextLine)
				{
					// The trailing '=' is dropped and no CRLF is added, so the next line is
					// appended directly.
					result.append(lines[i].substring(0, lines[i].length() - 1));
				}
				else
				{
					result.append(lines[i]).append("\r\n");
				}
			}
			else if (lines[i].length() == 0 && lines[i + 1].indexOf(":") > 0)
			{
				// A blank line is kept only when the following line looks like a header.
				result.append(lines[i]).append("\r\n");
			}
			else if (lines[i].length() > 0)
			{
				// continuation line: join it to the previous one
				if (result.length() >= 2)
				{
					// Removes the CRLF written after the previous line so this one joins it;
					// "NOTE:abc" then " def" yields "NOTE:abcdef" plus CRLF. Non-header lines
					// without a leading space are joined the same way.
					result.delete(result.length() - 2, result.length());
				}

				// Exactly one leading space is removed here, regardless of
				// VxxParser.trimFoldedSpaces.
				if (lines[i].charAt(0) == ' ')
				{
					result.append(lines[i].substring(1)).append("\r\n");
				}
				else
				{
					result.append(lines[i]).append("\r\n");
				}
			}
			else
			{
				result.append(lines[i]).append("\r\n");
			}
		}

		return result.toString();
	}

	/**
	 * Copies only TITLE and URL values, under the fixed codes 1 and 2, without consulting cfg;
	 * other properties are skipped.
	 */
	private void applyTitleAndUrl(ParseConfig cfg, VxxEntry entry,
			ItemRecord item)
	{
		int count = entry.properties.size();

		for (int i = 0; i < count; ++i)
		{
			VxxProperty prop = entry.properties.get(i);

			if (prop.name.equalsIgnoreCase("FDINCORRECTFIELD"))
				continue;
			if (prop.value.length() == 0)
				continue;
			if (prop.name.equalsIgnoreCase("TITLE"))
			{
				item.addStringField(1, prop.value);
			}
			else if (prop.name.equalsIgnoreCase("URL"))
			{
				item.addStringField(2, prop.value);
			}
		}
	}

	private void setVersion(String ver)
	{
		version = ver;
	}

	/**
	 * Returns true only when parsing succeeded. VCardException and IOException are logged and
	 * turned into false, and on any failure the whole buffer is logged. When ignoreNameField is
	 * true every mapped property goes through applyFields; otherwise only TITLE and URL are
	 * copied.
	 */
	public boolean parse(ParseConfig cfg, String buffer, ItemRecord item,
			boolean supportFolding, boolean ignoreNameField)
	{
		boolean isOK = false;
		try
		{
			// Sets a static field on VCardReader, so the charset applies to every reader, not just
			// this call's.
			VCardReader.quotedPrintCharset = cfg.quotedPrintCharset;
			VCardReader parser = new VCardReader(cfg.defaultCharset,
					cfg.forcedCharset, false);

			LorriTorLog.logInfo("VCardParser::ParseOneVCard",
					"begin to parse vcard");
			// NUL characters are removed before version detection and unfolding see the text.
			buffer = buffer.replaceAll("\0", "");
			// Clears warnings left by an earlier call, including one that failed before its own
			// clear ran.
			warnings.clear();
			isOK = parseWithFallback(buffer, parser, supportFolding);
			if (isOK)
			{
				LorriTorLog.logInfo("VCardParser::ParseOneVCard",
						"succeed in parsing vcard");
				if (parser.entries.size() > 0)
				{
					// Only the first entry is mapped; any further entries in the buffer are
					// ignored.
					VxxEntry entry = parser.entries.get(0);

					if (ignoreNameField)
					{
						applyFields(cfg, entry, item);
					}
					else
					{
						applyTitleAndUrl(cfg, entry, item);
					}
				}
				// Warnings are appended after the fields, each as its own string under code 9005.
				int count = warnings.size();
				for (int i = 0; i < count; ++i)
				{
					item.addStringField(9005, (String) warnings.get(i));
				}
				warnings.clear();
			}
			else
			{
				LorriTorLog.logError("VCardParser::ParseOneVCard",
						"fail in parsing vcard");
			}
		}
		catch (VCardException ex)
		{
			ex.printStackTrace();
			LorriTorLog.logErrorWithThrowable("VCardParser::ParseOneVCard",
					ex.getMessage(), ex.getCause());
			isOK = false;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			LorriTorLog.logErrorWithThrowable("VCardParser::ParseOneVCard",
					ex.getMessage(), ex.getCause());
			isOK = false;
		}
		if (!isOK)
		{
			LorriTorLog.logError("VCardParser::ParseOneVCard",
					"fail in parsing vcard: \n" + buffer);
		}
		return isOK;
	}
}
