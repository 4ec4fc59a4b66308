package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SyncMLSAMLengthFilter.
 */
class SyncMLSAMLengthFilter implements DataChecker {

    /** The thread. */
    final SyncMLSAMReadThread thread;

    /**
     * Instantiates a new syncML sam length filter.
     * 
     * @param p
     *            the p
     */
    SyncMLSAMLengthFilter(SyncMLSAMReadThread p) {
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
            // Complete when the big-endian length in bytes 1 and 2 equals data.length. Masks stop
            // negative bytes from sign-extending: 0xFF, 0xFF gives 65535.
            if ((data[1] << 8 & 0xff00 | data[2] & 0xff) == data.length) {
                ret = true;
            }
        }

        return ret;
    }

}
