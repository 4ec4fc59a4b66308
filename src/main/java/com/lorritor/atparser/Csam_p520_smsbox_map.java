/*
 * Remaps a numeric box code: 0 becomes "1", 1 becomes "2" and 3 stays "3". Codes 2 and 5 and every
 * other integer become "0". Null or non-numeric input throws NumberFormatException.
 */
package com.lorritor.atparser;

class Csam_p520_smsbox_map extends BaseParser {

    public Csam_p520_smsbox_map() {}

    @Override
    public String parse(String istr) {

        switch (new Integer(istr))
        {
            case 0:
                istr = String.format("%d", 1);
                break;
            case 1:
                istr = String.format("%d", 2);
                break;
            case 2:
                istr = String.format("%d", 0);
                break;
            case 3:
                istr = String.format("%d", 3);
                break;
            case 5:
                istr = String.format("%d", 0);
                break;
            default:
                istr = String.format("%d", 0);
        }
        return istr;

    }
}
