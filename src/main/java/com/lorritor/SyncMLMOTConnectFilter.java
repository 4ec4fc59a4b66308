package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SyncMLMOTConnectFilter.
 */
class SyncMLMOTConnectFilter implements DataChecker {

    /** The thread. */
    final SyncMLMOTReadThread thread;

    /**
     * Instantiates a new syncML mot connect filter.
     * 
     * @param p
     *            the p
     */
    SyncMLMOTConnectFilter(SyncMLMOTReadThread p) {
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
        // Complete when the text ends with CONNECT or OK followed by CRLF. Buffers under 3 bytes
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
