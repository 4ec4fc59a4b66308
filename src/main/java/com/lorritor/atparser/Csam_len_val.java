/*
 * Returns the input string unchanged, including null.
 */
package com.lorritor.atparser;

class Csam_len_val extends BaseParser {

    public Csam_len_val() {}

    @Override
    public String parse(String istr) {
        return istr;
    }
}
