/*
 * Reports a packet complete when the buffer holds exactly the six header bytes plus the payload
 * count in its length field.
 */
package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

class FBusPacketChecker implements DataChecker {

    final FBusReadThread thread;

    FBusPacketChecker(FBusReadThread thread) {
        this.thread = thread;
    }

    @Override
    public boolean isComplete(byte[] data) {
        if (data.length < 6) {
            return false;
        }

        // Big-endian length in bytes 4-5, not counting the first 6 bytes.
        int msgLength = (data[4] << 8) & 0xff00 | data[5] & 0xff;

        // E.g. bytes 4-5 of 0x01 0x02 give 258, so only a 264-byte buffer matches; the masks stop
        // negative bytes from sign-extending.
        return (msgLength + 6) == data.length;
    }
}
