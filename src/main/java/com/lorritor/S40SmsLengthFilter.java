package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class S40SmsLengthFilter.
 */
class S40SmsLengthFilter implements DataChecker {

    /** The thread. */
    final S40SmsReadThread thread;

    /**
     * Instantiates a new s40 sms length filter.
     * 
     * @param p
     *            the p
     */
    S40SmsLengthFilter(S40SmsReadThread p) {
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
            // Bytes 1 and 2 hold a big-endian total length, and it must equal the buffered byte
            // count. For example, 0x00, 0x80 gives 128.
            if ((data[1] << 8 & 0xff00 | data[2] & 0xff) == data.length) {
                ret = true;
            }
        }
        return ret;

    }
}
