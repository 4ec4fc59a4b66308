/*
 * Splits a response on CsvUtils.SEPARATOR into fields, where fields at the positions given to
 * clear may hold a byte count followed by text that itself contains separators. clear fills
 * positions, and extract checks it while walking the split fields. A counted text and its count
 * become a single results entry wrapped in double quotes, and offset keeps later positions aligned
 * to that logical numbering.
 */
package com.lorritor.atparser;

import java.util.ArrayList;
import java.util.regex.Pattern;

class CLinearSpliter1 implements ResponseFilter {
	
	/**
	 * Logical field indexes, as Integer, that mark count fields; clear appends to this list, so
	 * repeated calls accumulate.
	 */
	protected ArrayList positions = new ArrayList();
	
	public CLinearSpliter1() {
	}
	
	/**
	 * Joins array[0..index], each followed by the separator, and returns the last position of
	 * target in that joined string, or -1 if it is absent.
	 */
	private int lastIndexOfUpTo(String[] array, int index, String target) {
		int result = -1;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <= index; i++) {
			sb.append(array[i]).append(CsvUtils.SEPARATOR);
		}
		result = sb.lastIndexOf(target);
		return result;
	}
	
	@Override
	public void clear(StringBuffer specifier) {
        String[] fixedList = specifier.toString().split(CsvUtils.SEPARATOR);
    	int size = fixedList.length;
    	for (int i = 0; i < size; i++) {
    		// A piece that is not a decimal integer throws NumberFormatException here.
    		positions.add(new Integer(fixedList[i]));
        }
	}

	@Override
	public boolean extract(StringBuffer response, ArrayList results) {
		boolean ret = false;
	
		try {
			results.clear();
			if (response.length() == 0) {
				return ret;
			}
			int offset = 0;
			String[] fixedList = response.toString().split(CsvUtils.SEPARATOR);
			for (int i = 0; i < fixedList.length; i++) {
				// item stays empty when a listed field is not all digits, and that empty string is
				// still added.
				String item = "";
				// i - offset is the logical index: after a counted text spanning c+1 split fields,
				// offset grows by c+1, so the next field keeps the index it would have if the text
				// were one field.
				if (positions.contains(i - offset)) {
					String value = fixedList[i];
					value = value.replace("\"", "");
					if (Pattern.matches("^\\d+$", value)) {
						int expectedCount = Integer.parseInt(value);
						// The text after the count field and one more character is encoded as
						// UTF-8 and cut to expectedCount bytes; fewer bytes than that makes
						// arraycopy throw, which ends in the catch returning false.
						String remains = response.substring(
								lastIndexOfUpTo(fixedList, i, fixedList[i])
										+ fixedList[i].length() + 1);
						// get utf-8 byte array
						byte[] remainsByte = remains.getBytes("UTF-8");
						// create expectedCount-byte array
						byte[] expectedBytes = new byte[expectedCount];
						// copy
						System.arraycopy(remainsByte, 0, expectedBytes, 0,
								expectedCount);
						// create expectedBytes string
						value = new String(expectedBytes, "UTF-8");
						// get the count of comma character
						int commaCount = CsvUtils.countCommas(value);
						// Example with S as the separator: count 5 followed by abScd copies those
						// 5 bytes, finds one separator, and grows i and offset by 2, so the fields
						// ab and cd are skipped.
						offset += commaCount + 1;
						i += commaCount + 1;
						// wrap with double quotes
						item = "\"" + value + "\"";
					}
				} else {
					item = fixedList[i];
				}
				results.add(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		// Reached only when every field was split without an exception.
		ret = true;
		return ret;
	}
	
}
