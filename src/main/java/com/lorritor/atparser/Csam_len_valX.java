package com.lorritor.atparser;

import java.io.UnsupportedEncodingException;

class Csam_len_valX extends BaseParser {

    public Csam_len_valX() {}

    @Override
    public String parse(String istr) {
        //with character length prefix
        try {
            // Prefixes a count, as "count,istr". The count is the length of the "Unicode" bytes
            // re-decoded as UTF-8, not istr.length().
            byte[] gb = istr.getBytes("Unicode");
            String utf8 = new String(gb, "UTF-8");
            istr = String.format("%d,%s", utf8.length(), istr);
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, the input is returned without a prefix.
            e.printStackTrace();
        }
        return istr;
    }
}
