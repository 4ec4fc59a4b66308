package com.lorritor;

import com.lorritor.bluetooth.DataChecker;

class ConnectAckFilter implements DataChecker {
    final SyncMLSAMReadThread thread;
    
    ConnectAckFilter(SyncMLSAMReadThread thread) {
    	this.thread = thread;
    }

    // A reply is complete once it ends with CONNECT or OK
    @Override
    public boolean isComplete(byte[] data) {
        // Data under three bytes is rejected without decoding, and the bytes are decoded with the
        // platform default charset.
        if(data.length >= 3) {
            String strData = new String(data);
            if(strData.endsWith("CONNECT\r\n") || strData.endsWith("OK\r\n"))
            	return true;
        }
        return false;
    }
}
