/*
 * Abstracts the link that sends AT command bytes and reads back replies, each call bounded by a
 * timeout.
 */
package com.lorritor.atparser;

import com.lorritor.ATException;
import com.lorritor.bluetooth.ResponseBuffer;

public interface AtChannel {
    public abstract int writeCommand(byte[] cmd, int timeout) throws ATException;
    public abstract int readResponse(ResponseBuffer response, int timeout) throws ATException;
}
