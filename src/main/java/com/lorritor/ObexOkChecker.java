/*
 * Considers a response complete once its bytes, decoded with the platform default charset, contain
 * "OK" anywhere; fewer than two bytes never match.
 */
package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

class ObexOkChecker implements DataChecker {

    final ObexFileReadThread thread;

    ObexOkChecker(ObexFileReadThread thread) {
        super();
        this.thread = thread;
    }

    @Override
    public boolean isComplete(byte[] data) {
        if(data.length < 2) {
            return false;
        }
        String str = new String(data);
        if(-1 != str.indexOf("OK")) {
            return true;
        } else {
            return false;
        }
    }
}
