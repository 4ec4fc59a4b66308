/*
 * Treats a buffer as one complete frame when the big-endian size in bytes 1-2 equals the whole
 * buffer length, header included.
 */
package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

class ObexFileFrameChecker implements DataChecker {

    final ObexFileReadThread thread;

    ObexFileFrameChecker(ObexFileReadThread thread) {
        this.thread = thread;
    }

    @Override
    public boolean isComplete(byte[] data) {
        if (data.length < 3) {
            return false;
        }
        int size = (data[1] << 8) & 0xff00 | data[2] & 0xff;
        if (size == data.length) {
            return true;
        }
        return false;
    }
}
