/*
 * Reads one object over OBEX on the Bluetooth connection and passes the data to the session
 * callback through the client that createProtocol builds. doTask runs the subclass hooks and
 * installs the frame checker. It then connects, parses the connect reply and builds the put
 * request, and loops on GET exchanges until the client marks the last packet. errorCode starts at
 * 1 and becomes 0 only when that loop reaches its disconnect step; every exit closes Bluetooth.
 */
package com.lorritor;

import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.NoBodyRequest;
import com.lorritor.obex.NoBodyResponse;
import com.lorritor.obex.ObexClient;

/**
 * Reads over OBEX: connect, then repeated GET requests until the client reports the last packet,
 * then disconnect. Cancel gives errorCode 4, and a UiException gives 103 with retryPending set.
 */
public class ObexReadThread extends BaseReadThread {
    private final String tag = "ObexReadThread";
    /**
     * Built for each run by createProtocol and used throughout doTask; null until then.
     */
    protected ObexClient protocol = null;

    public ObexReadThread(SyncSession session) {
        super(session);
    }

    protected void ensureDefaultSmsApp() {
        this.connection.setDataChecker(new ObexFrameChecker(this));
    }

    @Override
    protected void doTask() {
        // Preset to failure, so every exit other than a completed transfer leaves 1, 4 or 103.
        this.errorCode = 1;
        readTask:
        {
            try {
                onStart();
                connectFirstUuid();
                onBeforeConnect();
                ensureDefaultSmsApp();
                if (isStopped()) {
                    throw new CancelException();
                }
                this.protocol = createProtocol(this.contentType);
                byte[] requestBuf = this.protocol.buildConnectRequest();
                if (requestBuf == null || requestBuf.length == 0) {
                    // The first OBEXException argument numbers the stage: 1 connect, 2 connect
                    // parse, 3 put build, 4 get exchange, 5 get parse.
                    throw new OBEXException(1, this.protocol.getResponseCode());
                }
                ResponseBuffer buf = new ResponseBuffer();
                try {
                    LorriTorLog.logPerformance("Enter ObexConnectSend");
                    int rc = this.connection.sendData(requestBuf, 20000);
                    checkResult(rc, 1);
                    if (rc == 0) {
                        LorriTorLog.logPerformance("Exit ObexConnectSend");
                        LorriTorLog.logPerformance("Enter ObexConnectRecv");
                        rc = this.connection.receiveData(buf, 20000);
                        checkResult(rc, 1);
                        if (!(rc == 0 || rc == 0)) {
                            throw new SyncFailureException();
                        }
                        LorriTorLog.logPerformance("Exit ObexConnectRecv");
                    } else {
                        throw new SyncFailureException();
                    }
                } catch (Exception e) {
                    throw new OBEXException(1, this.protocol.getResponseCode());
                }
                this.handler.sendMessage(this.handler.obtainMessage(406, 16, 0));
                if (!this.protocol.parseConnectResponse(buf.data)) {
                    throw new OBEXException(2, this.protocol.getResponseCode());
                }
                if (!this.protocol.buildPutRequest()) {
                    throw new OBEXException(3, this.protocol.getResponseCode());
                }
                while (!isStopped()) {
                    requestBuf = this.protocol.buildGetObjectRequest();
                    if (requestBuf == null || requestBuf.length == 0) {
                        throw new OBEXException(4, this.protocol.getResponseCode());
                    }
                    // A new buffer for each GET keeps the previous packet's bytes out of the next
                    // parse.
                    buf = new ResponseBuffer();
                    try {
                        int rc = this.connection.sendData(requestBuf, 20000);
                        checkResult(rc, 1);
                        if (rc != 0) {
                            throw new SyncFailureException();
                        }
                        // GET replies are given 60 s, three times as long as the other exchanges.
                        rc = this.connection.receiveData(buf, 60000);
                        checkResult(rc, 1);
                        if (rc != 0) {
                            throw new SyncFailureException();
                        }
                    } catch (Exception e2) {
                        throw new OBEXException(4, this.protocol.getResponseCode());
                    }
                    boolean bValid = this.protocol.parseGetObjectResponse(buf.data);
                    // A packet code of 0x44 (final bit masked off) also ends the transfer
                    boolean bSplit = (this.protocol.getPacket().getOpcode() & 0x7f) == 68;
                    if (!bValid && !bSplit) {
                        throw new OBEXException(5, this.protocol.getResponseCode());
                    }
                    try {
                        // Until the last packet arrives, the loop sends another GET; if building
                        // the disconnect request throws, it also just sends another GET.
                        if (!this.protocol.isLastPacket() && !bSplit) {
                            continue;
                        }
                        requestBuf = this.protocol.buildDisconnectRequest();
                    } catch (Exception e4) {
                        continue;
                    }
                    // Disconnect is best effort: its send result and any exception are ignored,
                    // and the run still counts as successful.
                    try {
                        this.connection.sendData(requestBuf, 20000);
                        if (this.connection.receiveData(buf, 20000) == 0 && buf.data.length > 0) {
                            this.protocol.parseDisconnectResponse(buf.data);
                        }
                    } catch (Exception e3) {
                    }
                    this.errorCode = 0;
                    break readTask;
                }
                // Reached only when isStopped ends the loop, so the stop is reported as errorCode
                // 4.
                throw new CancelException();
            } catch (UiException e5) {
                this.retryPending = true;
                reportError(1);
                this.errorCode = 103;
            } catch (CancelException e6) {
                LorriTorLog.logDebug("ObexReadThread", "Cancel Msg!!!");
                this.errorCode = 4;
            } catch (Exception e7) {
                e7.printStackTrace();
                reportError(1);
                this.errorCode = 1;
            }
        }
        closeBluetooth(Boolean.valueOf(false));
    }

    /**
     * Hook run before connecting; by default it does nothing. An InterruptedException from it
     * lands in the generic handler as errorCode 1.
     */
    protected void onStart() throws InterruptedException {
    }

    /**
     * Hook run after connecting and before the frame checker is installed; by default it does
     * nothing.
     */
    protected void onBeforeConnect() throws ATException {
    }

    /**
     * Type 0 gets NoBodyResponse, and types 1 and 6 get NoBodyRequest. Any other type leaves
     * client null, so setCallback throws NullPointerException, which doTask reports as errorCode
     * 1.
     */
    protected ObexClient createProtocol(int contentType) {
        ObexClient client = null;
        if (contentType == 0) {
            client = new NoBodyResponse();
        } else if (1 == contentType || 6 == contentType) {
            client = new NoBodyRequest();
        }
        client.setCallback(this.callback);
        return client;
    }
}
