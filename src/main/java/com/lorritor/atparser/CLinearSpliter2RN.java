/*
 * Splits a response after removing its CR and LF characters. Each listed position holds a count
 * followed, in the same field, by that many characters of text that may include separators.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class CLinearSpliter2RN extends CLinearSpliter1 {

	public CLinearSpliter2RN() {
	}

	@Override
	public boolean extract(StringBuffer response, ArrayList results) {
		boolean ret = false;

		results.clear();
		if (response.length() == 0) {
			return ret;
		}
		int offset = 0;
		String raw = response.toString().replaceAll("\\n", "");
		raw = raw.replaceAll("\\r", "");
		String[] fixedList = raw.split(CsvUtils.SEPARATOR);
		for (int i = 0; i < fixedList.length; i++) {
			String item = "";
			if (positions.contains(i - offset)) {
				String value = fixedList[i];
				int expectedCount = CsvUtils.parseLeadingInt(value);
				// With raw containing 5abScd (S the separator) and count 5, the text starts right
				// after the digit and is abScd; its one separator means one more split field is
				// skipped.
				int startIndex = raw.indexOf(value);
				startIndex += String.valueOf(expectedCount).length();
				// A count running past the end returns false, with results holding only the fields
				// added so far.
				if (startIndex + expectedCount > raw.length()) {
					return ret;
				}
				value = raw.substring(startIndex, startIndex + expectedCount);
				int commaCount = CsvUtils.countCommas(value);
				offset += commaCount;
				i += commaCount;
				item = value;
				
				// cancel the parsered result
				raw = raw.replace(String.valueOf(expectedCount) + value, CsvUtils.EMPTY);
			} else {
				item = fixedList[i];
			}
			results.add(item);
		}
		
		ret = true;
		
		return ret;
	}

}
