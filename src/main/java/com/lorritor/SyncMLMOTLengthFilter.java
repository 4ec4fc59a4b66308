package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SyncMLMOTLengthFilter.
 */
class SyncMLMOTLengthFilter implements DataChecker {

    /** The thread. */
    final SyncMLMOTReadThread thread;

    /**
     * Instantiates a new syncML mot length filter.
     * 
     * @param p
     *            the p
     */
    SyncMLMOTLengthFilter(SyncMLMOTReadThread p) {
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
            // Bytes 1 and 2 form a big-endian total length that must match the buffer size. For
            // example, 0x02, 0x00 means 512 bytes.
            if ((data[1] << 8 & 0xff00 | data[2] & 0xff) == data.length) {
                ret = true;
            }
        }

        return ret;
    }

}
