/*
 * Builds a compact timestamp and adds it to results as a new NamedList. The time column is read as
 * hh at 0-1 and mm at 3-4, and the date column as MM at 0-1, DD at 3-4 and YYYY at 6-9, giving
 * YYYYMMDDThhmm00.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Cmoto_p2k_cal_datetime extends ParserBase {

    public Cmoto_p2k_cal_datetime() {
    }

    @Override
    public boolean parse(ArrayList acl) {
        boolean result = false;
        // Too few columns, or strings too short for those positions, return false with nothing
        // added.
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
        results.add(new NamedList(dwstime));
        result = true;

        return result;
    }
}
