/*
 * Splits a work address on the literal ;|; separator and appends six fields to the inherited items
 * list, one field type per position, then returns "address".
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

class Cmoto_p2k_work_address extends BaseParser
{
	public Cmoto_p2k_work_address()
	{
	}

	@Override
	public String parse(String content) {
		String itemName = "address";
		String pattern = ";\\|;";
		String[] strArray = content.split(pattern);
		for (int i = 0, number = 6; i < number; i++) {
			// split drops trailing empty parts, so short input such as "a;|;b" is padded with
			// empty strings up to six fields. Parts past the sixth are ignored.
			String tmpStr = (i < strArray.length) ? strArray[i] : "";
			ItemField item = null;
			switch (i) {
			case 0:
				item = new ItemField(2010, tmpStr);
				break;
			case 1:
				item = new ItemField(2022, tmpStr);
				break;
			case 2:
				item = new ItemField(2012, tmpStr);
				break;
			case 3:
				item = new ItemField(2013, tmpStr);
				break;
			case 4:
				item = new ItemField(2014, tmpStr);
				break;
			case 5:
				item = new ItemField(2016, tmpStr);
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
