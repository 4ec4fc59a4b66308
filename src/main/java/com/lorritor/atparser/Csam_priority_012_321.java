/*
 * Maps a 1–3 priority to a reversed 0–2 scale: 1 becomes "2", 3 becomes "0", and 2 or any other
 * integer becomes "1".
 */
package com.lorritor.atparser;

class Csam_priority_012_321 extends BaseParser {

    public Csam_priority_012_321() {}

    @Override
    public String parse(String istr) {

        String priority = "1";
        // Null or empty input is returned as it is instead of being parsed; other non-numeric text
        // still throws NumberFormatException.
        if (istr == null || istr.length() == 0)
            return istr;
        switch (new Integer(istr)) {
            case 1:
                priority = "2";
                break;
            case 2:
                priority = "1";
                break;
            case 3:
                priority = "0";
                break;
            default:
                priority = "1";
        }
        return priority;
    }
}
