package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SharpObexConnectFilter.
 */
class SharpObexConnectFilter implements DataChecker {

    /** The thread. */
    final SharpObexReadThread thread;

    /**
     * Instantiates a new sharp obex connect filter.
     * 
     * @param p
     *            the p
     */
    SharpObexConnectFilter(SharpObexReadThread p) {
        thread = p;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorritor.bluetooth.DataChecker#isComplete(byte[])
     */
    @Override
    public boolean isComplete(byte[] data) {
        boolean ret = false;
        // Complete only when the text ends with CONNECT or OK followed by CRLF. Buffers under 3
        // bytes are rejected without decoding.
        if (data.length >= 3) {
            String str = new String(data);
            if (str.endsWith("CONNECT\r\n")
                    || str.endsWith("OK\r\n")) {
                ret = true;
            }
        }
        return ret;
    }

}
