/*
 * Parses a message-read response: the header line up to the first CRLF is split with
 * CsvUtils.splitCsv. From the rest, the last field is dropped, and the remainder is cut at its
 * last separator into the text and one trailing field, both stripped of CRLF.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class CSAMJ708ISMSSpliter implements ResponseFilter {
    
    private StringBuffer source = null;

    public CSAMJ708ISMSSpliter() {
    }

    @Override
    public void clear(StringBuffer buf) {
        if (buf != null && buf.length() != 0) {
            // A null or empty buffer leaves the stored source unchanged.
            source = buf;
        }
    }

    @Override
	public boolean extract(StringBuffer response, ArrayList results) {
        boolean ret = false;
        results.clear();

        if (response == null || response.length() == 0) {
            return ret;
        }

        int rn = response.indexOf("\r\n");
        String ss = response.substring(0, rn);

        int t = ss.lastIndexOf(CsvUtils.SEPARATOR);
        String[] delimiters = CsvUtils.splitCsv(ss);
        for (int i = 0; i < delimiters.length; i++) {
            results.add(delimiters[i]);
        }

        ss = response.substring(rn, response.length());
        // The rest needs at least two separators; with fewer, lastIndexOf returns -1 and substring
        // throws. For example, CRLF HiSxSy (S the separator) becomes part1 Hi and part2 x.
        ss = ss.substring(0, ss.lastIndexOf(CsvUtils.SEPARATOR));
        int last = ss.lastIndexOf(CsvUtils.SEPARATOR);
        String part1 = ss.substring(0, last);
        String part2 = ss.substring(last + 1, ss.length());
        part1 = part1.replace("\r\n", "");
        part2 = part2.replace("\r\n", "");
        results.add(part1);
        results.add(part2);
        // Same padding rule as the other readers: under 13 entries, a quoted *** goes in at index
        // 3.
        if (results.size() < 13) {
            results.add(3, "\"***\"");
        }
        ret = true;
        return ret;
    }
}
