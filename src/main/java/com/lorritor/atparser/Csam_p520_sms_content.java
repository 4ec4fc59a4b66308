/*
 * Emits three results from at least three extracted fields: the first field unchanged, the content
 * with a leading prefix removed depending on the first and third fields, and a constant -1. With
 * fewer fields it adds nothing and returns false.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Csam_p520_sms_content extends ParserBase {

    public Csam_p520_sms_content() {}

    @Override
    public boolean parse(ArrayList<String> extracted) {
        //sms content

        if (extracted.size() >= 3) {

            results.add(new NamedList(extracted.get(0)));
            String tContent = extracted.get(1);

            try {
                // Only when the first field is not "1": coding "0" drops one leading character and
                // coding "8" drops six. For example, "0" with "xHello" gives "Hello". Content no
                // longer than the prefix is kept whole.
                if (!extracted.get(0).equals("1") && extracted.get(2).equals("0")) {
                    if (tContent.length() > 1) {
                        tContent = tContent.substring(1, tContent.length());
                    }
                }
                else if (!extracted.get(0).equals("1") && extracted.get(2).equals("8")) {
                    if (tContent.length() > 6) {
                        tContent = tContent.substring(6, tContent.length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            results.add(new NamedList(tContent));
            // The third result is always the constant "-1".
            results.add(new NamedList(String.valueOf(-1)));

            return true;
        }

        return false;

    }
}
