package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class SyncMLMOTConnectAckFilter.
 */
class SyncMLMOTConnectAckFilter implements DataChecker {

    /** The thread. */
    final SyncMLMOTReadThread thread;

    /**
     * Instantiates a new syncML mot connect ack filter.
     * 
     * @param p
     *            the p
     */
    SyncMLMOTConnectAckFilter(SyncMLMOTReadThread p) {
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
        // are skipped without decoding.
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
