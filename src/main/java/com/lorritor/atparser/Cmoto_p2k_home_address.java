/*
 * Splits a home address on the literal separator ;|; and appends exactly six fields to the
 * inherited items list, one field type per position. It then returns the item name "address".
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

class Cmoto_p2k_home_address extends BaseParser
{
	public Cmoto_p2k_home_address()
	{
	}

	@Override
	public String parse(String content) {
		String itemName = "address";
		String pattern = ";\\|;";
		String[] strArray = content.split(pattern);
		for (int i = 0, number = 6; i < number; i++) {
			// split drops trailing empty parts, so "a;|;b" yields two parts and positions 2–5 are
			// padded with empty strings. Parts beyond the sixth are ignored.
			String tmpStr = (i < strArray.length) ? strArray[i] : "";
			ItemField item = null;
			switch (i) {
			case 0:
				item = new ItemField(2002, tmpStr);
				break;
			case 1:
				item = new ItemField(2020, tmpStr);
				break;
			case 2:
				item = new ItemField(2004, tmpStr);
				break;
			case 3:
				item = new ItemField(2005, tmpStr);
				break;
			case 4:
				item = new ItemField(2006, tmpStr);
				break;
			case 5:
				item = new ItemField(2008, tmpStr);
				break;
			default:
				break;
			}
			if (item != null) {
				items.add(item);
			}
		}
		return itemName;
	}
}
