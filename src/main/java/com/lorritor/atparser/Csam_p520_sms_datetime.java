/*
 * Rewrites a timestamp with two-digit fields at offsets 0, 3, 6, 9, 12 and 15, each followed by
 * one unchecked separator character, into the form yyyyMMddTHHmmss without separators or zone.
 * Input shorter than 19 characters gives an empty string.
 */
package com.lorritor.atparser;

class Csam_p520_sms_datetime extends BaseParser {

    public Csam_p520_sms_datetime() {}

    @Override
    public String parse(String istr) {

        if (istr.length() < 19) return "";

        int year = new Integer(istr.substring(0, 2));
        // Two-digit years below 50 map to 20xx and the rest to 19xx, so 49 becomes 2049 and 50
        // becomes 1950.
        if (year < 50) {
            year += 2000;
        }
        else {
            year += 1900;
        }
        int month = new Integer(istr.substring(3, 5));
        int day = new Integer(istr.substring(6, 8));
        int hour = new Integer(istr.substring(9, 11));
        int min = new Integer(istr.substring(12, 14));
        int sec = new Integer(istr.substring(15, 17));
        String tzpositive = istr.substring(17, 18);
        // A non-numeric trailing field throws NumberFormatException here, even though the output
        // holds no zone.
        int qt1 = new Integer(istr.substring(18, istr.length()));

        int tzs = qt1 / 4;
        istr = String.format("%04d%02d%02dT%02d%02d%02d", year, month, day, hour, min, sec);

        return istr;
    }
}
