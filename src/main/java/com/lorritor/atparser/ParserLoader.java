package com.lorritor.atparser;

import java.util.ArrayList;

/**
 * Parser loader class
 *
 * Loads parser dynamically, then passes all work to loaded parser
 */
public class ParserLoader {
	private ParserBase parser;

	/**
	 *
	 * @param parserName Name of parser without the "C" prefix
	 */
	public ParserLoader(String parserName) {
		parser = null;
		
		if (null == parserName) {
			return;
		}
		
		try {
			// Loads com.lorritor.atparser.C plus the name, e.g. "Foo" gives CFoo. The class needs
			// a public no-argument constructor and must extend ParserBase. On any failure parser
			// stays null and parseInto returns false.
			String parserClassName = "C" + parserName;
			parser = (ParserBase) Class.forName("com.lorritor.atparser." + parserClassName).getConstructor().newInstance();
		} catch (Exception e) {	
			e.printStackTrace();

		}
	}

	/**
	 * Parse all items pushing discovered items into result list
	 *
	 * @param items ArrayList<object> Items to parse
	 * @param results ArrayList<object> Receives the parser results; may be null
	 * @return boolean Boolean true if parsing succeeded, false otherwise
	 */
	public boolean parseInto(ArrayList items, ArrayList results) {
		boolean bSuccessful;

		if (null == parser) {
			bSuccessful = false;
		} else {
            // Cleared first so entries from an earlier call are not copied again. Results are
            // appended to the caller's list rather than replacing it.
            parser.results.clear();

			bSuccessful = parser.parse(items);
			if (null != results) {
				results.addAll(parser.results);
			}
		}

		return bSuccessful;
	}
}
