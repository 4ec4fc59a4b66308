package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

/**
 * The Class AtResponseMatcher.
 */
class AtResponseMatcher implements DataChecker {

    /** The thread. */
    final ATReadThread thread;
    final String[]responses;
    /**
     * Instantiates a new AT response matcher.
     * 
     * @param p
     *            the p
     */
    AtResponseMatcher(ATReadThread p, String[]r) {
        thread = p;
        this.responses = r;
    }

    /**
     * Checks if is complete.
     * 
     * @see com.lorritor.bluetooth.DataChecker#isComplete(byte[])
     */
    @Override
    public boolean isComplete(byte[] data) {
        // Complete when the text starts or ends with any expected response, so a match at the
        // start ends the read even if more data follows. An empty array never matches.
        boolean ret = false;
            String str = new String(data);
            for(int i=0;i<this.responses.length;i++){
                if (str.endsWith(this.responses[i])
                        ||str.startsWith(this.responses[i])
                        ) {
                    ret = true;
                    break;
                } 
            }
        return ret;
    }

}
