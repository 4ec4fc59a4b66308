/*
 * Reverses a 0–2 priority scale: 0 becomes "2", 2 becomes "0", and 1 or any other integer becomes
 * "1". Null or non-numeric input throws NumberFormatException.
 */
package com.lorritor.atparser;

class Csam_priority_012_210 extends BaseParser {

    public Csam_priority_012_210() {}

    @Override
    public String parse(String istr) {

        String priority = "1";
        switch (new Integer(istr)) {
            case 0:
                priority = "2";
                break;
            case 1:
                priority = "1";
                break;
            case 2:
                priority = "0";
                break;
            default:
                priority = "1";
        }
        return priority;
    }
}
