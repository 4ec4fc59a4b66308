/*
 * Turns a message-read response into fields. The header line before the first CRLF is split with
 * CsvUtils.splitCsv. From the body, the text up to the first comma-digit-comma-digit run is added,
 * followed by a fixed "0".
 */
package com.lorritor.atparser;

import java.util.ArrayList;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CSAMD900SMSSpliter implements ResponseFilter {

    public CSAMD900SMSSpliter() {
    }

    @Override
    public void clear(StringBuffer buf) {
    }

    @Override
    public boolean extract(StringBuffer response, ArrayList results) {
        boolean ret = false;
        results.clear();

        if (response == null || response.length() == 0) {
            return ret;
        }
        int rn = response.indexOf("\r\n");
        // The response must contain CRLF; otherwise indexOf gives -1 and substring throws.
        String ss = response.substring(0, rn);

        int t = ss.lastIndexOf(CsvUtils.SEPARATOR);
        String[] delimiters = CsvUtils.splitCsv(ss);

        for (int i = 0; i < delimiters.length; i++) {
            results.add(delimiters[i]);
        }

        ss = response.substring(rn, response.length());

        Pattern p = Pattern.compile("(.*?),\\d,\\d", Pattern.DOTALL);
        Matcher m = p.matcher(ss);
        // The lazy group stops at the first match, so for a rest of CRLF then Hi,0,1 the value is
        // CRLF plus Hi, with the CRLF kept; no match adds nothing.
        if (m.find()) {
            MatchResult mr = m.toMatchResult();
            String value1 = mr.group(1);
            results.add(value1);
            results.add("0");
        }
        // Fewer than 13 entries get a quoted *** placeholder inserted at index 3, shifting later
        // entries right.
        if (results.size() < 13) {
            results.add(3, "\"***\"");
        }

        ret = true;

        return ret;
    }
}
