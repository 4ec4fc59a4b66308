package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class S40BookMarkLengthFilter.
 */
class S40BookMarkLengthFilter implements DataChecker {

    /** The thread. */
    final S40BookMarkReadThread thread;

    /**
     * Instantiates a new s40 bookmark length filter.
     * 
     * @param p
     *            the p
     */
    S40BookMarkLengthFilter(S40BookMarkReadThread p) {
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

        if (data.length >= 3) {
            // Complete when bytes 1 and 2, read as a big-endian length, equal the buffer length.
            // Masking undoes sign extension: 0x01, 0x2C gives 300.
            if ((data[1] << 8 & 0xff00 | data[2] & 0xff) == data.length) {
                ret = true;
            }
        }
        return ret;

    }
}
