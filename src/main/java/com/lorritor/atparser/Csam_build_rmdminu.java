/*
 * Converts a reminder lead time, given as a unit code and a count, into minutes. The result is
 * pushed as one list named "1" holding field 230.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

import java.util.ArrayList;
import java.util.regex.Pattern;

/*0: RemindBaseSetting
 * 1: RemindBaseValue
 * 2: ReminderSetting
 * 3: ReminderValue
 */
class Csam_build_rmdminu extends ParserBase
{
	public Csam_build_rmdminu()
	{
	}

	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need 2 parameters
			if (parameters.size() < 2) {
				break;
			}
			String remindBaseSetting = parameters.get(0);
			String remindBaseValue = parameters.get(1);
			if (4 == parameters.size()) {
				String reminderSetting = parameters.get(2);
				String reminderValue = parameters.get(3);
			}
			int reminderMinutes = -1;
			// Non-digit text in either value ends parsing successfully with no result, so an empty
			// setting is not an error. The digit check does not bound length, and more than ten
			// digits throws NumberFormatException.
			if (!Pattern.matches("\\d+", remindBaseSetting) || !Pattern.matches("\\d+", remindBaseValue)) {
				ret = true;
				break;
			}
			int setting = new Integer(remindBaseSetting);
			int value = new Integer(remindBaseValue);
			//1 minutes before, 2 hours before, 3 days before, 4 weeks before
			switch (setting) {
			case 2:
				reminderMinutes = value * 60;
				break;
			case 3:
				reminderMinutes = value * 60 * 24;
				break;
			case 4:
				reminderMinutes = value * 60 * 24 * 7;
				break;
			// 1 minute before
			case 1:
				reminderMinutes = value;
				break;
			default:
				break;
			}
			if (-1 != reminderMinutes) {
				//reminder offset in minutes
				NamedList newNamedList = new NamedList();
				ItemField item = new ItemField(230, String.format("%d", reminderMinutes));
				newNamedList.name = "1";
				newNamedList.items.add(item);
				this.results.add(newNamedList);
			}
			ret = true;
		} while (false);
		return ret;
	}

}
