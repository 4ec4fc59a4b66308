/*
 * Translates a numeric repeat type into one named result whose name is a group code. Types 3 to 6
 * also carry field 216.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

import java.util.ArrayList;

class Cmoto_v3m_cal_repeat extends ParserBase
{
	public Cmoto_v3m_cal_repeat()
	{
	}

	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need at least 1 parameters
			if (parameters.size() < 1) {
				break;
			}
			int repeatType = Integer.parseInt(parameters.get(0));
			String GroupName = "0";
			NamedList newNamedList = new NamedList();
			// Types 3 and 4 share group 3, and types 5 and 6 share group 4. Field 216 (0 for the
			// odd type, 1 for the even one) tells each pair apart. Unknown numbers fall back to
			// group 0, and non-numeric input throws NumberFormatException.
			switch (repeatType) {
			case 0:
				GroupName = "0";
				break;
			case 1:
				GroupName = "1";
				break;
			case 2:
				GroupName = "2";
				break;
			case 3:
				GroupName = "3";
				newNamedList.items.add(new ItemField(216, "0"));
				break;
			case 4:
				GroupName = "3";
				newNamedList.items.add(new ItemField(216, "1"));
				break;
			case 5:
				GroupName = "4";
				newNamedList.items.add(new ItemField(216, "0"));
				break;
			case 6:
				GroupName = "4";
				newNamedList.items.add(new ItemField(216, "1"));
				break;
			default:
				GroupName = "0";
				break;
			}
			newNamedList.name = GroupName;
			this.results.add(newNamedList);
			ret = true;
		} while (false);
		return ret;
	}

}
