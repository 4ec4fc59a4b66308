package com.lorritor.atparser;

import java.util.regex.Pattern;

class Csam_ssh_recurtype extends BaseParser {

    public Csam_ssh_recurtype() {}

    @Override
    public String parse(String istr) {

        // Anything that is not all digits counts as 0.
        if (!Pattern.matches("\\d+", istr))
            istr = "0";

        // 0-2 give 0 and 3-6 give the value minus 2 (3->1, 6->4); larger values give 0.
        switch (new Integer(istr)) {
            case 0:
            case 1:
            case 2:
                return "0";
            case 3:
            case 4:
            case 5:
            case 6:
                return String.format("%d", new Integer(istr) - 2);
        }

        return "0";
    }

}
