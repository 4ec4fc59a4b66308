/*
 * Maps a message status text, compared without regard to case, to two results pushed in order: an
 * unread flag, then a type code.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Cmoto_p2k_sms_info extends ParserBase
{
	public Cmoto_p2k_sms_info()
	{
	}

	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need 1 parameters
			if (parameters.size() < 1) {
				break;
			}
			String itemName = parameters.get(0);
			String type = "2";
			String isUnread = "0";
			// Received messages get type 1, with the flag set only for REC UNREAD. STO SENT gets
			// type 3. STO UNSENT and any unrecognized text keep the defaults, type 2 and flag 0.
			if (itemName.equalsIgnoreCase("REC UNREAD")) {
				type = "1";
				isUnread = "1";
			} else if (itemName.equalsIgnoreCase("REC READ")) {
				type = "1";
				isUnread = "0";
			} else if (itemName.equalsIgnoreCase("STO UNSENT")) {
				type = "2";
				isUnread = "0";
			} else if (itemName.equalsIgnoreCase("STO SENT")) {
				type = "3";
				isUnread = "0";
			}
			this.results.add(new NamedList(isUnread));
			this.results.add(new NamedList(type));
			ret = true;
		} while (false);
		return ret;
	}
}
