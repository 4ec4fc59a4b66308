/*
 * Runs one OBEX session with a Sharp device over Bluetooth. doTask connects, uses onBeforeConnect
 * to send AT commands ending in AT*EOBEX, then builds the request object with createProtocol and
 * sends the OBEX connect request. It then sends get-object requests in a loop until the protocol
 * reports the last packet, and finally sends a disconnect. The field errorCode carries the
 * outcome: 0 on success, 4 on cancel, 103 on UiException, otherwise 1. Bluetooth is closed on
 * every path, followed by a 5-second pause.
 */
package com.lorritor;

import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.DeleteRequest;
import com.lorritor.obex.ObexClient;
import com.lorritor.obex.PutRequest;

/**
 * Obex read thread specific to Sharp devices.
 *
 */
public class SharpObexReadThread extends ObexReadThread {

    /**
     * Constructor.
     *
     * @param session sync session which will do the syncing
     */
    public SharpObexReadThread(SyncSession session) {
        super(session);
    }

    @Override
    protected void doTask() {
        // Starts at failure so that every early exit leaves 1; only the last-packet branch below
        // sets 0.
        errorCode = 1;
        try {
            // Order matters: onBeforeConnect installs a data checker on the connection and
            // exchanges AT commands, so the link must be up first.
            connectFirstUuid();
            onBeforeConnect();
            ensureDefaultSmsApp();

            if (isStopped())
                throw new CancelException();

            // create protocol object
            protocol = createProtocol(contentType);
            byte[] req = protocol.buildConnectRequest();
            // Each stage throws its own OBEXException code: 1 for connect build or I/O, 2 for
            // connect parse, 3 for put build, 4 for get-object build or I/O, and 5 for get-object
            // parse.
            if (req == null || req.length == 0)
                throw new OBEXException(1,
                        protocol.getResponseCode());
            ResponseBuffer response = new ResponseBuffer();
            try {
                LorriTorLog.logPerformance("Enter ObexConnectSend");
                // Send and receive each wait up to 20000 ms. Any exception here, including the
                // SyncFailureException for a nonzero result, is rethrown as OBEXException code
                // 1.
                int result = connection.sendData(req, 20000);
                checkResult(result, 1);
                if (result != 0) {
                    throw new SyncFailureException();
                }
                LorriTorLog.logPerformance("Exit ObexConnectSend");

                LorriTorLog.logPerformance("Enter ObexConnectRecv");
                result = connection.receiveData(response, 20000);
                checkResult(result, 1);
                if (result != 0) {
                    throw new SyncFailureException();
                }
                LorriTorLog.logPerformance("Exit ObexConnectRecv");
            } catch (Exception e) {
                throw new OBEXException(1,
                        protocol.getResponseCode());
            }

            // This progress message is posted only after both connect send and receive succeed,
            // and before the reply is parsed.
            handler.sendMessage(handler.obtainMessage(
                    406, 16, 0));

            if (!protocol.parseConnectResponse(response.data))
                throw new OBEXException(2,
                        protocol.getResponseCode());
            if (!protocol.buildPutRequest())
                throw new OBEXException(3,
                        protocol.getResponseCode());
            // Each pass is one request/response round trip; the loop ends only through the break
            // on the last packet or through an exception.
            while (true) {
                if (isStopped())
                    throw new CancelException();
                req = protocol.buildGetObjectRequest();
                if (req == null || req.length == 0) {
                    throw new OBEXException(4,
                            protocol.getResponseCode());
                }
                // A new ResponseBuffer is allocated for every round trip instead of reusing the
                // connect buffer.
                ResponseBuffer responsePacket = new ResponseBuffer();
                try {
                    int result = connection.sendData(req, 20000);
                    checkResult(result, 1);
                    if (result != 0) {
                        throw new SyncFailureException();
                    }

                    result = connection.receiveData(responsePacket, 20000);
                    checkResult(result, 1);
                    if (result != 0) {
                        throw new SyncFailureException();
                    }
                } catch (Exception e) {
                    throw new OBEXException(4,
                            protocol.getResponseCode());
                }

                if (!protocol.parseGetObjectResponse(responsePacket.data)) {
                    throw new OBEXException(5,
                            protocol.getResponseCode());
                }

                try {
                    // Exceptions from the disconnect exchange are swallowed, so the sync still
                    // counts as succeeded once the last packet has been parsed. The disconnect
                    // reply is waited on for only 3000 ms.
                    if (protocol.isLastPacket()) {
                            final byte[] rsp = protocol.buildDisconnectRequest();
                            try {
                                //disconnect
                                connection.setDataChecker(new SharpObexAckFilter(this));
                                connection.sendData(rsp, 20000);
                                connection.receiveData(responsePacket, 3000);
                            } catch (Exception e){
                            }
                        // sync succeeded
                        errorCode = 0;
                        break;
                    }
                }
                catch (Exception e) {}
            }
        } catch (UiException e) {
            // Only a UiException marks the session for retry, recording code 103.
            retryPending = true;
            reportError(1);
            errorCode = 103;
        } catch (CancelException e) {
            // Cancellation calls no reportError, unlike the two failure branches.
            errorCode = 4;
            //Cancel operation
        } catch (Exception e) {
            e.printStackTrace();
            reportError(1);
            errorCode = 1;
        }

        // Every exception is caught above, so this close runs on success, cancel and failure
        // alike.
        closeBluetooth(false);

        try {
            // Waits 5000 ms after closing before the thread task returns; an interrupt only prints
            // the trace.
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected ObexClient createProtocol(int operationType) {
        // Maps 0 to DeleteRequest and 1 to PutRequest, then attaches this thread's callback to
        // whichever was built.
        ObexClient obexClient = null;
        if (0 == operationType){
            obexClient = new DeleteRequest();
        } else {
            if (1 == operationType) {
                obexClient = new PutRequest();
            }
        }
        obexClient.setCallback(this.callback);
        return obexClient;
    }

    @Override
    protected void onBeforeConnect() throws ATException {
        // The connect filter is set before any AT traffic so the responses below pass through it.
        connection.setDataChecker(new SharpObexConnectFilter(this));
        ResponseBuffer response = new ResponseBuffer();
        // Sends three plain AT probes and then AT*EOBEX, each with a 1000 ms write and a 2000 ms
        // read into the same buffer. An ATException propagates to doTask's catch blocks.
        writeCommand("AT\r".getBytes(), 1000);
        readResponse(response, 2000);
        writeCommand("AT\r".getBytes(), 1000);
        readResponse(response, 2000);
        writeCommand("AT\r".getBytes(), 1000);
        readResponse(response, 2000);
        writeCommand("AT*EOBEX\r".getBytes(), 1000);
        readResponse(response, 2000);
    }
}
