/*
 * Parses a CRLF-separated message block into three results: a compact timestamp, the body decoded
 * by TextDecoder under the "ucshex" scheme name, and the fixed value -1. Only the first two lines
 * are used.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Cmoto_p2k_sms_time_content extends ParserBase
{
	public Cmoto_p2k_sms_time_content()
	{
	}

	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need 1 parameter
			if (parameters.size() < 1) {
				break;
			}
			String toProcess = parameters.get(0);
			String [] tokens = toProcess.split("\r\n");
			if (tokens.length < 2) {
				// message without a content line
				break;
			}
			// The first and last characters of the header line are dropped. Commas and colons then
			// become slashes, so date and time split into one token list.
			String dateAndTime = tokens[0].substring(1, tokens[0].length() - 1);
			dateAndTime = dateAndTime.replace(",", "/");
			dateAndTime = dateAndTime.replace(":", "/");
			String timeSplitPattern = "/";
			String[] timeTokens = dateAndTime.split(timeSplitPattern);
			String timeResult = dateAndTime;
			// With six or more tokens, the first six are printed zero-padded as yyyyMMddTHHmmss,
			// so a year token 9 becomes 0009. With fewer tokens, the slash-joined header is kept
			// as is.
			if (timeTokens.length > 5) {
				timeResult = String.format("%04d%02d%02dT%02d%02d%02d",
						Integer.valueOf(timeTokens[0]), Integer.valueOf(timeTokens[1]), Integer.valueOf(timeTokens[2]),
						Integer.valueOf(timeTokens[3]), Integer.valueOf(timeTokens[4]), Integer.valueOf(timeTokens[5]));
			}
			this.results.add(new NamedList(timeResult));
			String content = tokens[1];
			String decodedContent = new TextDecoder().decode("ucshex", content);
			this.results.add(new NamedList(decodedContent));
			this.results.add(new NamedList(String.valueOf(-1)));
			ret = true;
		} while (false);
		return ret;
	}

}
