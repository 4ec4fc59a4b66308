/*
 * Reads the same time and date columns as Cmoto_p2k_cal_datetime. It adds a NamedList named "1"
 * holding one ItemField with property id 105 and the value YYYYMMDDThhmm00.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

import java.util.ArrayList;

class Cmoto_p2k_cal_reminder extends ParserBase {

    public Cmoto_p2k_cal_reminder() {
    }

    @Override
    public boolean parse(ArrayList acl) {
        boolean result = false;
        // Fewer than two columns, a time shorter than 5 characters or a date shorter than 10
        // return false with results untouched.
        if (acl.size() < 2) {
            return result;
        }

        String tempTime = (String) acl.get(0);
        if (tempTime.length() < 5) {
            return result;
        }
        String hour = tempTime.substring(0, 2);
        String minute = tempTime.substring(3, 5);

        String tempDate = (String) acl.get(1);
        if (tempDate.length() < 10) {
            return result;
        }
        String month = tempDate.substring(0, 2);
        String day = tempDate.substring(3, 5);
        String year = tempDate.substring(6, 10);

        String dwstime = String.format("%s%s%sT%s%s00", year, month, day,
                hour, minute);

        NamedList reminders = new NamedList();
        ItemField item = new ItemField(105, dwstime);
        reminders.name = "1";
        reminders.items.add(item);
        results.add(reminders);
        result = true;

        return result;
    }
}
