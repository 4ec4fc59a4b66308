/*
 * Treats data as a complete frame once bytes 1-2, read as an unsigned big-endian size, equal the
 * buffer length; for example 0x00 0x05 matches a five-byte buffer.
 */
package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

class ObexFrameChecker implements DataChecker {

    final ObexReadThread thread;

    ObexFrameChecker(ObexReadThread thread) {
        super();
        this.thread = thread;
    }

    @Override
    public boolean isComplete(byte[] data) {
        if (data.length < 3) {
            return false;
        }
        else {
            int size = (data[1] << 8) & 0xff00 | data[2] & 0xff;
            if(size == data.length) {
                return true;
            }
            else {
                return false;
            }
        }
    }
}
