package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SamMObexResponseFilter.
 */
class SamMObexResponseFilter implements DataChecker {

    /** The thread. */
    final SamMObexReadThread thread;

    /**
     * Instantiates a new sam m obex response filter.
     * 
     * @param p
     *            the p
     */
    SamMObexResponseFilter(SamMObexReadThread p) {
        thread = p;
    }

    /**
     * Checks if is complete.
     * 
     * @see com.lorritor.bluetooth.DataChecker#isComplete(byte[])
     */
    @Override
    public boolean isComplete(byte[] data) {
        boolean ret = false;

        // Tokens are found anywhere in the buffer, so a terminator followed by more data still
        // completes. The ERROR:2033 and CME ERROR: forms need no line ending.
        String str = new String(data);
        if (str.indexOf("OK\r\n") != -1) {
            ret = true;
        } else if (str.indexOf("ERROR\r\n") != -1) {
            ret = true;
        } else if (str.indexOf("ERROR:2033") != -1) {
            ret = true;
        } else if (str.indexOf("CME ERROR:") != -1) {
            ret = true;
        }

        return ret;
    }
}
