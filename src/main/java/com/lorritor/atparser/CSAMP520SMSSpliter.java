/*
 * Parses a message-read response whose header line ends with the text length in UTF-8 bytes. The
 * header, without that last field, is split with CsvUtils.splitCsv, then addSplitParts cuts the
 * body into the counted text and the separated fields after it. extract then rearranges the list
 * and reports success only when it holds more than 10 entries.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class CSAMP520SMSSpliter implements ResponseFilter {

    private StringBuffer source = null;

    public CSAMP520SMSSpliter() {
    }

    @Override
    public void clear(StringBuffer buf) {
        if (buf != null && buf.length() != 0) {
            source = buf;
        }
    }

    /**
     * Removes CRLF, takes the first size bytes as one entry, skips one byte for the separator, and
     * splits the remaining bytes into further entries. For example, size 5 with body HelloSaSb
     * gives Hello, a and b.
     */
    private void addSplitParts(String response, int size, ArrayList results) {
        try {
            
            // Get head part
            response = response.replace("\r\n", "");
            response = response.replace("\r\n", "");
            byte[] leftByte = response.getBytes("UTF-8");
            byte[] headBytes = new byte[size];
            // Bytes are counted, not characters, so multi-byte text needs a matching count. A
            // short body makes arraycopy or the array size throw, and the catch leaves whatever
            // was already added.
            System.arraycopy(leftByte, 0, headBytes, 0, size);
            String ss = new String(headBytes, "UTF-8");
            results.add(ss);

            // Get last part
            byte[] lastByte = new byte[leftByte.length - size - 1];
            System.arraycopy(leftByte, (size + 1), lastByte, 0, lastByte.length);
            ss = new String(lastByte, "UTF-8");
            String[] delimiters = ss.split(CsvUtils.SEPARATOR);
            for (int i = 0; i < delimiters.length; i++) {
                results.add(delimiters[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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
        ss = ss.substring(0, t);
        String[] delimiters = CsvUtils.splitCsv(ss);
        for (int i = 0; i < delimiters.length; i++) {
            results.add(delimiters[i]);
        }

        ArrayList toAdd = new ArrayList();
        ss = response.substring(rn, response.length());
        // t still holds the last separator of the header line, which starts at index 0 of the
        // response, so this reads the field between it and the CRLF.
        t = Integer.parseInt(response.substring(t + 1, rn));
        this.addSplitParts(ss, t, toAdd);
        results.addAll(toAdd);

        // With more than 10 entries and entry 5 shorter than 20 characters, entry 9 is removed and
        // a quoted LOSTTIME is inserted at 5, keeping the size; 10 or fewer entries returns false.
        if (results.size() > 10) {
            if (((String) results.get(5)).length() < 20) {
                results.remove(9);
                results.add(5, "\"" + "LOSTTIME" + "\"");
            }
            ret = true;
        }

        return ret;
    }
}
