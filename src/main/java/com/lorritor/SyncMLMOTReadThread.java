/*
 * Runs a SyncML transfer over a Bluetooth serial link: connect to the first service UUID, send AT
 * setup commands, then trade binary blocks through a SyncMLClient until it reports the sync
 * complete. runWithRetries calls doTask, which builds a fresh client, and receiveBlock and
 * sendBlock then drive that client one chunk at a time, each chunk a receive paired with a send.
 * The data checker on the shared connection decides when a receive is complete, so it moves from a
 * text-reply filter to a length filter once setup ends. A UiException becomes the retryable
 * errorCode 103, and any other failure becomes errorCode 1.
 */
package com.lorritor;

import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.sync.SyncMLClient;

/**
 * The Class SyncMLMOTReadThread.
 */
public class SyncMLMOTReadThread extends BaseReadThread {

    /** The sync protocol. */
    protected SyncMLClient syncProtocol = null;

    /**
     * Instantiates a new syncML mot read thread.
     * 
     * @param tasks
     *            the tasks
     */
    public SyncMLMOTReadThread(SyncSession tasks) {
        super(tasks);
    }

    /**
     * Sets the length checker on the connection.
     */
    protected void setLengthChecker() {
        // A receive completes once bytes 1 and 2, read as a big-endian count, equal the number of
        // bytes held; a 5-byte buffer whose bytes 1 and 2 are 0x00 and 0x05 is complete, while 4
        // bytes with that header keep waiting.
        connection.setDataChecker(new SyncMLMOTLengthFilter(this));
    }

    @Override
    protected void doTask() {
        try {
            // A new client on every call, so a run restarted by runWithRetries starts from a new
            // client object; subclasses can supply another client by overriding
            // createSyncProtocol.
            syncProtocol = createSyncProtocol();
            syncProtocol.setContext(context);
            syncProtocol.setListener(callback);
            syncProtocol.setTimeout(this.contentType);
            if (!syncProtocol.loadConfig(deviceAddress)) {
                throw new SyncFailureException();
            }
            connectFirstUuid();
            // initMsync must come before setLengthChecker: its AT replies are text judged by the
            // CONNECT/OK filter, and only the frames after it are checked by their length header.
            initMsync();
            setLengthChecker();
            ResponseBuffer response = new ResponseBuffer();
            // receiveData reports failure as a nonzero return code, which is tested here.
            int code = connection.receiveData(response, TIME_OUT);
            checkResult(code, 1);
            if (code != 0) {
                // receive failed
                throw new SyncFailureException();
            }
            // arg1 is a progress percent, as in sendProgress; connecting already reported 8.
            handler.sendMessage(handler.obtainMessage(406, 16, 0));
            if (!syncProtocol.handleConnectResponse(response.data)) {
                // handle connect failed
                throw new SyncFailureException();
            }
            byte[] toSent = syncProtocol.buildConnectRequest();
            if (toSent == null || toSent.length == 0) {
                throw new SyncFailureException();
            }
            code = connection.sendData(toSent, TIME_OUT);
            checkResult(code, 1);
            if (code != 0) {
                throw new SyncFailureException();
            }

            do {
                // Each round takes one whole incoming object, lets the client turn it into a reply
                // and sends that reply; isSyncComplete is only checked after a send, so at least
                // one round always runs.
                byte[] data = receiveBlock();
                data = syncProtocol.processIncoming(data);
                if (data == null) {
                    throw new SyncFailureException();
                }
                sendBlock(data);
            } while (!syncProtocol.isSyncComplete());
        } catch (UiException e) {
            // runWithRetries restarts doTask on 103 up to 4 runs in all: runCount goes 1, 2, 3, 4,
            // and a fourth 103 sets retryExhausted and posts 404.
            retryPending = true;
            reportError(1);
            errorCode = 103;
        } catch (Exception e) {
            e.printStackTrace();
            reportError(1);
            errorCode = 1;
        }

        // After a 103 the disconnect exchange is skipped; every other outcome, success included,
        // attempts it, and its failure is only printed.
        if (errorCode != 103) {
            try {
                closeSession();
            } catch (SyncFailureException e1) {
                e1.printStackTrace();
            }
        }
        // false sends no progress here; runWithRetries later calls shutdownBluetooth, which closes
        // again and sends progress 70 unless cancelled.
        this.closeBluetooth(false);

    }

    /**
     * Send block.
     * 
     * @param data
     *            the data
     * @throws SyncFailureException
     *             the sync failed exception
     * @throws QueryException
     *             the query exception
     */
    void sendBlock(byte[] data) throws SyncFailureException, QueryException {
        // The loop starts with a receive, so each chunk is sent only after the previous response
        // was accepted by handlePutObjectResponse.
        syncProtocol.setPutData(data);
        ResponseBuffer response = new ResponseBuffer();
        do {
            int code = connection.receiveData(response, TIME_OUT);
            checkResult(code, 1);
            if (code != 0) {
                // receive failed
                throw new SyncFailureException();
            }
            if (!syncProtocol.handlePutObjectResponse(response.data)) {
                throw new SyncFailureException();
            }

            byte[] toSent = syncProtocol.nextPutObjectChunk();
            if (toSent == null) {
                throw new SyncFailureException();
            }
            code = connection.sendData(toSent, TIME_OUT);
            checkResult(code, 1);
            if (code != 0) {
                throw new SyncFailureException();
            }
        } while (!syncProtocol.isLastChunk());
    }

    /**
     * Inits the msync.
     * 
     * @throws ATException
     *             the AT exception
     */
    protected void initMsync() throws ATException {

        // A text reply ends the read when it is at least 3 bytes and ends with CONNECT\r\n or
        // OK\r\n; readResponse throws ATException on any failed read.
        connection.setDataChecker(new SyncMLMOTConnectFilter(this));

        ResponseBuffer response = new ResponseBuffer();
        writeCommand("AT\r".getBytes(), 1000);
        readResponse(response, 2000);
        syncProtocol.logData(response.data);

        writeCommand("ATE0\r".getBytes(), 1000);
        readResponse(response, 2000);
        syncProtocol.logData(response.data);

        writeCommand("AT+MSYNC\r".getBytes(), 1000);
        readResponse(response, 2000);
        syncProtocol.logData(response.data);

    }

    /**
     * Inits the modem.
     * 
     * @throws ATException
     *             the AT exception
     */
    protected void initModem() throws ATException {

        // In this class it is reached only from closeSession, after a disconnect request was sent.
        connection.setDataChecker(new SyncMLMOTConnectAckFilter(this));

        ResponseBuffer response = new ResponseBuffer();
        writeCommand("AT\r".getBytes(), 1000);
        readResponse(response, 2000);
        syncProtocol.logData(response.data);

        writeCommand("ATE0V1&D2\r".getBytes(), 1000);
        readResponse(response, 2000);
        syncProtocol.logData(response.data);

        writeCommand("AT\r".getBytes(), 1000);
        readResponse(response, 2000);
        syncProtocol.logData(response.data);

        writeCommand("ATS0=0\r".getBytes(), 1000);
        readResponse(response, 2000);
        syncProtocol.logData(response.data);

    }

    /**
     * Creates the sync protocol.
     * 
     * @return the sync client
     */
    protected SyncMLClient createSyncProtocol() {
        return new SyncMLClient();
    }

    /**
     * Receive block.
     * 
     * @return the byte[]
     * @throws SyncFailureException
     *             the sync failed exception
     * @throws QueryException
     *             the query exception
     */
    byte[] receiveBlock() throws SyncFailureException, QueryException {

        // reset runs before the first chunk and collectData after the last, so each call gathers
        // one incoming object.
        syncProtocol.reset();

        ResponseBuffer response = new ResponseBuffer();
        do {

            int code = connection.receiveData(response, TIME_OUT);
            checkResult(code, 1);
            if (code != 0) {
                // receive failed
                throw new SyncFailureException();
            }

            if (!syncProtocol.handleGetObjectResponse(response.data)) {
                throw new SyncFailureException();
            }

            // Chosen after the response is handled: 32 once isLastChunk reports true, else 16; the
            // request is still sent for that last chunk before the loop ends.
            byte finalFlag = syncProtocol.isLastChunk() ? (byte) 32
                    : (byte) 16;

            byte[] toSent = syncProtocol.buildGetObjectRequest(finalFlag);

            if (toSent == null || toSent.length == 0) {
                throw new SyncFailureException();
            }
            code = connection.sendData(toSent, TIME_OUT);
            checkResult(code, 1);

            if (code != 0) {
                throw new SyncFailureException();
            }
        } while (!syncProtocol.isLastChunk());
        return syncProtocol.collectData();
    }

    /**
     * Send last ACK and close session, if error, throw Exception.
     * 
     * @throws SyncFailureException
     *             the sync failed exception
     */
    void closeSession() throws SyncFailureException {
        ResponseBuffer response = new ResponseBuffer();

        try {
            // The receive code is not checked; any exception in this exchange becomes
            // SyncFailureException, which doTask catches and prints.
            connection.receiveData(response, TIME_OUT);
            if (syncProtocol.handleDisconnectResponse(response.data)) {
                byte[] toSent = syncProtocol.buildDisconnectRequest();
                if (toSent != null && toSent.length != 0) {
                    connection.sendData(toSent, TIME_OUT);
                    initModem();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SyncFailureException();
        }

    }

}
