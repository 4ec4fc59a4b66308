package com.lorritor.atparser;

import java.io.UnsupportedEncodingException;

class Csam_len_valX extends BaseParser {

    public Csam_len_valX() {}

    @Override
    public String parse(String istr) {
        //with character length prefix
        try {
            // Prefixes a count, as "count,istr". The count is the length of the "Unicode" bytes
            // decoded back as "Unicode", that is istr's character count.
            byte[] gb = istr.getBytes("Unicode");
            String decoded = new String(gb, "Unicode");
            istr = String.format("%d,%s", decoded.length(), istr);
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, the input is returned without a prefix.
            e.printStackTrace();
        }
        return istr;
    }
}
