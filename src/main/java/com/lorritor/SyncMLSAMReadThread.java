/*
 * Runs a SyncML transfer over a Bluetooth serial link through a SyncMLObexClient. It opens the
 * sync with an AT+SYNCML command that depends on the content type. doTask builds a fresh client,
 * connects to the first service UUID, sends the AT setup and switches the connection to a
 * length-based data checker. It then alternates receiveBlock and sendBlock until the client
 * reports completion or an empty block arrives. Reads and writes go through readResponse and
 * writeCommand, which throw ATException on a nonzero code, and cancellation is checked before each
 * block and chunk.
 */
package com.lorritor;

import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.sync.SyncMLObexClient;

/**
 * The Class SyncMLSAMReadThread.
 */
public class SyncMLSAMReadThread extends BaseReadThread {

    /** The Constant TAG. */
    private final String TAG = "SyncMLSAMReadThread";
    
    /** The sync protocol. */
    protected SyncMLObexClient syncProtocol = null;
    
    /** The at command. */
    protected String atCommand = "";

    /**
     * Instantiates a new syncML sam read thread.
     * 
     * @param  pending  the pending
     */
    public SyncMLSAMReadThread(SyncSession pending) {
        super(pending);
    }

    /**
     * Sets the length checker on the connection.
     */
    protected void setLengthChecker() {
        // A receive completes once bytes 1 and 2, read as a big-endian count, equal the bytes
        // held; 0x01 and 0x2C complete it at 300 bytes.
        connection.setDataChecker(new SyncMLSAMLengthFilter(this));
    }

    @Override
    protected void doTask() {
        // set when an empty block ends the transfer; the session is then not closed
        boolean receivedEmpty = false;
        
        // Every path through the body ends in break, so it runs once per doTask call; further
        // attempts come from runWithRetries.
        do {
            try {
                // createSyncProtocol also sets atCommand, so it has to run before the writeCommand
                // below.
                syncProtocol = createSyncProtocol();
                syncProtocol.setContext(context);
                syncProtocol.setListener(callback);
                syncProtocol.setTimeout(this.contentType);
                if (!syncProtocol.loadConfig(deviceAddress)) {
                    throw new SyncFailureException();
                }
                connectFirstUuid();
                // initModem's replies are text, so the length filter is installed only after it.
                initModem();
                setLengthChecker();
                
                ResponseBuffer response = new ResponseBuffer();
                // The reply to atCommand is read under the length filter and handed to
                // handleConnectResponse.
                writeCommand(atCommand.getBytes(), 1000);
                int code = readResponse(response, TIME_OUT);
                checkResult(code, 1);
                if(code != 0){
                    throw new SyncFailureException();
                }
                handler.sendMessage(handler.obtainMessage(406, 16, 0));
                if(!syncProtocol.handleConnectResponse(response.data)){
                    //Process connect response
                    throw new SyncFailureException();
                }
                byte[] toSent = syncProtocol.buildConnectRequest();
                if(toSent == null || toSent.length == 0){
                    //Build connect request failed
                    throw new SyncFailureException();
                }
                code = writeCommand(toSent, TIME_OUT);
                checkResult(code, 1);
                if(code != 0){
                    //send connect request failed
                    throw new SyncFailureException();
                }                

                while(true){
                    // Cancellation is checked before each block. The CancelException reaches the
                    // generic catch, which sets errorCode 1. runWithRetries then sees state 0 and
                    // replaces it with 4.
                    if(state == 0)
                        throw new CancelException();
                    
                    byte[]data = receiveBlock();
                    // A null or zero-length block ends the loop as success, with errorCode left at
                    // 0.
                    if(data == null|| data.length == 0){
                        receivedEmpty = true;
                        break;
                    }
                    data = syncProtocol.processIncoming(data);
                    if(data == null){
                        //process data failed
                        throw new SyncFailureException();
                    }
                    sendBlock(data);
                    
                    // Completion is checked after the reply is sent, so the last incoming object
                    // is always answered.
                    if(syncProtocol.isSyncComplete())
                        break;                    
                }

                break;
            } catch (UiException e) {
                // runWithRetries restarts doTask on 103, up to 4 runs before retryExhausted is
                // set, and closeSession is skipped below.
                retryPending = true;
                reportError(1);
                errorCode = 103; 
                break;
            } catch (Exception e) {
                e.printStackTrace();
                reportError(1);
                errorCode = 1;                
                break;
            }

        } while (true);
        if (errorCode != 103 && !receivedEmpty){
            try {
                closeSession();
            } catch (SyncFailureException e1) {
                e1.printStackTrace();
            }
        }
        // No progress message here; shutdownBluetooth, called afterwards by runWithRetries, closes
        // again and reports 70 unless cancelled.
        this.closeBluetooth(false);

    }

    /**
     * Send block.
     * 
     * @param data
     *            the data
     * @throws ATException
     *             the AT exception
     */
    void sendBlock(byte[] data) throws ATException {
        // Each chunk is sent only after the previous response is read and accepted, and the loop
        // stops when isLastChunk reports true after a send.
        syncProtocol.setPutData(data);
        ResponseBuffer response = new ResponseBuffer();

        while (true) {
            if (state == 0)
                throw new CancelException();

            int code = readResponse(response, TIME_OUT);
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

            code = writeCommand(toSent, TIME_OUT);

            checkResult(code, 1);
            if (code != 0) {
                throw new SyncFailureException();
            }
            
            if(syncProtocol.isLastChunk())
                break;
        }
    }

    /**
     * Inits the modem.
     * 
     * @throws ATException
     *             the AT exception
     */
    protected void initModem() throws ATException {
        
        // The three replies are not inspected, but readResponse throws ATException if any read
        // fails.
        connection.setDataChecker(new ConnectAckFilter(this));

        ResponseBuffer response = new ResponseBuffer();
        writeCommand("AT\r".getBytes(), 1000);
        readResponse(response, 2000);
        writeCommand("ATE0\r".getBytes(), 1000);
        readResponse(response, 2000);
        writeCommand("AT+SYNCML=FDN\r".getBytes(), 1000);
        readResponse(response, 2000);
    }

    /**
     * Creates the sync protocol.
     * 
     * @return the sync client
     */
    protected SyncMLObexClient createSyncProtocol() {
        // contentType 0 selects 1081 and 1 selects 1082; any other type only logs, and atCommand
        // keeps its earlier value, which is empty on first use.
        if(this.contentType == 0)
            atCommand = "AT+SYNCML=1081\r";
        else if(this.contentType == 1)
            atCommand = "AT+SYNCML=1082\r";
        else
            LorriTorLog.logDebug(TAG, "Not Support Module!!");

        return new SyncMLObexClient();
    }

    /**
     * Receive block.
     * 
     * @return the byte[]
     * @throws ATException
     *             the AT exception
     */
    byte[] receiveBlock() throws ATException {

        // reset runs before the first chunk and collectData after the last, so each call gathers
        // one incoming object.
        syncProtocol.reset();
        ResponseBuffer response = new ResponseBuffer();
        while (true) {
            if (state == 0)
                throw new CancelException();

            int code = readResponse(response, TIME_OUT);
            checkResult(code, 1);
            if (code != 0) {
                // receive failed
                throw new SyncFailureException();
            }

            if (!syncProtocol.handleGetObjectResponse(response.data)) {
                throw new SyncFailureException();
            }

            // 32 once isLastChunk is true after the response is handled, else 16; the request is
            // sent in both cases before the loop exits.
            byte finalFlag = syncProtocol.isLastChunk()?(byte) 32:(byte) 16;
                
            byte[]toSent = syncProtocol.buildGetObjectRequest(finalFlag);
            if (toSent == null || toSent.length == 0) {
                throw new SyncFailureException();
            }
            code = writeCommand(toSent, TIME_OUT);
            checkResult(code, 1);

            if (code != 0) {
                throw new SyncFailureException();
            }
            if(syncProtocol.isLastChunk())
                break;
        }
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
            // The receive code is ignored, and unlike SyncMLMOTReadThread no modem setup follows
            // the disconnect request.
            connection.receiveData(response, TIME_OUT);
            if (syncProtocol.handleDisconnectResponse(response.data)) {
                byte[] toSent = syncProtocol.buildDisconnectRequest();
                if (toSent != null && toSent.length != 0) {
                    connection.sendData(toSent, TIME_OUT);
                }                
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SyncFailureException();
        }

    }

}
