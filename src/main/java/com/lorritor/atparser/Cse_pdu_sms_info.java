/*
 * Turns a numeric type code in the first field into two results, a type flag and a status. Code 0
 * gives "1","1"; 1 gives "0","1"; 3 gives "0","3"; any other integer gives "0","2". An empty list
 * returns false, and a non-numeric code throws NumberFormatException.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Cse_pdu_sms_info extends ParserBase {

    public Cse_pdu_sms_info() {}

    @Override
    public boolean parse(ArrayList<String> extracted) {

        //sms type
        if (extracted.size() >= 1) {
            String sms_type = "0";
            String sms_status = "2";

            int se_sms_type = Integer.parseInt(extracted.get(0));
            if (se_sms_type == 0)
                sms_type = "1";

            switch (se_sms_type)
            {
                case 0: sms_status = "1"; break;
                case 1: sms_status = "1"; break;
                case 3: sms_status = "3"; break;
            }

            results.add(new NamedList(sms_type));
            results.add(new NamedList(sms_status));
            return true;
        }
        return false;
    }
}
