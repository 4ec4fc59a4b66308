/*
 * Maps input "1" to "0" and every other string to "1"; a null input throws NullPointerException.
 */
package com.lorritor.atparser;

class Cmoto_p2k_cal_isalldayevent extends BaseParser {

    public Cmoto_p2k_cal_isalldayevent() {
    }

    @Override
    public String parse(String input) {
        String result;

        if (input.equalsIgnoreCase("1")) {
            result = "0";
        } else {
            result = "1";
        }

        return result;
    }

}
