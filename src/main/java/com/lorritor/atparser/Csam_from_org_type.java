/*
 * Maps a numeric type code in the first extracted field to two results, a mobile flag and then an
 * organisation type, and returns true. With no field it adds nothing and returns false.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Csam_from_org_type extends ParserBase {

    public Csam_from_org_type() {}

    @Override
    public boolean parse(ArrayList<String> extracted) {

        String isMobile = "0";
        String org_type = "0";

        if (extracted.size() >= 1) {

            int org_type_id = new Integer(extracted.get(0));
            // Code 1 gives "0","1"; 2 gives "0","12"; 3 gives "1","0"; any other integer gives
            // "0","0". A non-numeric field throws NumberFormatException out of parse.
            switch (org_type_id)
            {
                case 1: isMobile = "0"; org_type="1"; break;
                case 2: isMobile = "0"; org_type="12"; break;
                case 3: isMobile = "1"; org_type="0"; break;
                default:  isMobile = "0"; org_type="0"; break;
            }

            results.add(new NamedList(isMobile));
            results.add(new NamedList(org_type));
            return true;
        }


        return false;
    }
}
