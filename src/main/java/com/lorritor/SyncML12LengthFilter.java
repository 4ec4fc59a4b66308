package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SyncML12LengthFilter.
 */
class SyncML12LengthFilter implements DataChecker {

    /** The thread. */
    final SyncML12ReadThread thread;

    /**
     * Instantiates a new sync ml12 length filter.
     * 
     * @param p
     *            the p
     */
    SyncML12LengthFilter(SyncML12ReadThread p) {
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
            // The length in bytes 1 and 2 (big-endian, masked against sign extension) must equal
            // data.length. For example, 0x00, 0x10 needs 16 bytes.
            if ((data[1] << 8 & 0xff00 | data[2] & 0xff) == data.length) {
                ret = true;
            }
        }

        return ret;
    }

}
