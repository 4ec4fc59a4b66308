/*
 * Converts a row of exactly six address columns into one named list of ItemField entries, with
 * each column index tied to a fixed property id by the switch. Empty columns are skipped. The list
 * named "other address" is added to results only when at least one column had text.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

import java.util.ArrayList;

class Cmoto_l6_other_address extends ParserBase {

    public Cmoto_l6_other_address() {
    }

    @Override
    public boolean parse(ArrayList acl) {
        boolean result = false;

        // Any other column count returns false and adds nothing.
        if (acl.size() != 6) {
            return result;
        }

        ArrayList tempList = new ArrayList();
        for (int i = 0; i < 6; i++) {
            String aitem = (String) acl.get(i);
            // An empty column produces no field, so the list can hold fewer than six entries.
            if (aitem.length() > 0) {
                ItemField temp = null;
                // each column maps to a fixed address property id
                switch (i) {
                    case 0: {
                        temp = new ItemField(2032, aitem);
                    }
                        break;

                    case 1: {
                        temp = new ItemField(2031, aitem);
                    }
                        break;

                    case 2: {
                        temp = new ItemField(2034, aitem);
                    }
                        break;

                    case 3: {
                        temp = new ItemField(2035, aitem);
                    }
                        break;

                    case 4: {
                        temp = new ItemField(2036, aitem);
                    }
                        break;

                    case 5: {
                        temp = new ItemField(2038, aitem);
                    }
                        break;
                }
                if (temp != null) {
                    tempList.add(temp);
                }
            }
        }
        if (tempList.size() > 0) {
            results.add(new NamedList("other address", tempList));
        }
        // True is returned even when all six columns are empty and nothing was added.
        result = true;

        return result;
    }
}
