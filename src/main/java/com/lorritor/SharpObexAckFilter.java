package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SharpObexAckFilter.
 */
class SharpObexAckFilter implements DataChecker {

    /** The thread. */
    final SharpObexReadThread thread;

    /**
     * Instantiates a new sharp obex ack filter.
     * 
     * @param p
     *            the p
     */
    SharpObexAckFilter(SharpObexReadThread p) {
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
        // Complete only when the text ends with CONNECT or OK followed by CRLF. Shorter buffers
        // are never decoded.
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
