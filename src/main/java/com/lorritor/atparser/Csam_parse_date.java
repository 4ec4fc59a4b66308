/*
 * Splits the first extracted field, read as yyyyMMdd, into three results in order: the year, the
 * month and the day strings. A missing field or one shorter than 8 characters returns false and
 * adds nothing. Characters past the eighth are ignored and the digits are not checked.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Csam_parse_date extends ParserBase {

    public Csam_parse_date() {}

    @Override
    public boolean parse(ArrayList<String> extracted) {

        if (extracted.size() >= 1) {
            String srcdate = extracted.get(0);
            if (srcdate.length() < 8)
                return false;

            String syear = srcdate.substring(0, 4);
            results.add(new NamedList(syear));
            String smonth = srcdate.substring(4, 6);
            results.add(new NamedList(smonth));
            String sday = srcdate.substring(6, 8);
            results.add(new NamedList(sday));

            return true;
        }
        return false;
    }
}
