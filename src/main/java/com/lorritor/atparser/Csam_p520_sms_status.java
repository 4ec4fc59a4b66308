/*
 * Maps the status text "REC UNREAD" to "1" and every other value, null included, to "0".
 */
package com.lorritor.atparser;

class Csam_p520_sms_status extends BaseParser {

    public Csam_p520_sms_status() {}

    @Override
    public String parse(String istr) {

        if ("REC UNREAD".equals(istr)) {
            istr = String.format("%d", 1);
        }
        else {
            istr = String.format("%d", 0);
        }
        return istr;
    }
}
