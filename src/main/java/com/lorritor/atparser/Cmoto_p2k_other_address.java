/*
 * Splits an alternate address on the literal ;|; separator and appends six fields to the inherited
 * items list, each position under its own field type. It returns the item name "address".
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

class Cmoto_p2k_other_address extends BaseParser
{
	public Cmoto_p2k_other_address()
	{
	}

	@Override
	public String parse(String content) {
		String itemName = "address";
		String pattern = ";\\|;";
		String[] strArray = content.split(pattern);
		for (int i = 0, number = 6; i < number; i++) {
			// Because split drops trailing empty parts, missing positions are filled with empty
			// strings, so exactly six fields are always added. Extra parts are ignored.
			String tmpStr = (i < strArray.length) ? strArray[i] : "";
			ItemField item = null;
			switch (i) {
			case 0:
				item = new ItemField(2032, tmpStr);
				break;
			case 1:
				item = new ItemField(2031, tmpStr);
				break;
			case 2:
				item = new ItemField(2034, tmpStr);
				break;
			case 3:
				item = new ItemField(2035, tmpStr);
				break;
			case 4:
				item = new ItemField(2036, tmpStr);
				break;
			case 5:
				item = new ItemField(2038, tmpStr);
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
