package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SamMObexLengthFilter.
 */
class SamMObexLengthFilter implements DataChecker {

    /** The thread. */
    final SamMObexReadThread thread;

    /**
     * Instantiates a new sam m obex length filter.
     * 
     * @param p
     *            the p
     */
    SamMObexLengthFilter(SamMObexReadThread p) {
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
            // Complete once the big-endian length in bytes 1 and 2 equals the buffer length. For
            // example, 0x01, 0x00 means 256 bytes.
            if ((data[1] << 8 & 0xff00 | data[2] & 0xff) == data.length) {
                ret = true;
            }
        }

        return ret;
    }
}
