/*
 * Reads data from a Bluetooth peer over OBEX using a MimeRequest client. doTask connects to the
 * first UUID, and after one failed attempt it closes the link, runs onStart and tries once more.
 * It then sends an OBEX connect request and reads objects with continueGetData: the first call
 * sets how many calls are made in total. Finally it sends a disconnect request. errorCode ends as
 * 0 on success, 103 on UiException, 4 on CancelException and 1 on any other failure, and Bluetooth
 * is closed in every case.
 */
package com.lorritor;

import com.lorritor.bluetooth.BtQuery;
import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.MimeRequest;
import com.lorritor.obex.ObexClient;

import java.util.UUID;

public class androidReadThread extends ObexReadThread {
    private final String tag = "androidReadThread";
	private int receiveCount;
	private boolean resetPending;
	public androidReadThread(SyncSession mSession)
	{
		super(mSession);
		receiveCount = 0;
		resetPending = true;
	}
	@Override
	public int connectPort(UUID uuid) throws UiException, CancelException
	{
		// A cancelled task fails before any port is opened, rather than after a connection
		// attempt.
		if(state == 0)
		{
			LorriTorLog.logDebug(tag, "Force Exit OpenPort()");
			throw new CancelException();
		}
		return super.connectPort(uuid);
		
	}

    /**
     * Sends a put request and then repeats get requests until the client reports the last packet.
     * A failed build, send, receive or parse becomes an OBEXException with codes 3, 4, 4 and 5. It
     * returns the final receive result, which is always 0, because any nonzero result throws.
     */
    protected int continueGetData(boolean isFirst) throws CancelException,OBEXException
	{
    	LorriTorLog.logPerformance("ContinueGetData in");
    	
	    byte[] data;
	    
	    if(!protocol.buildPutRequest()) {
	        throw new OBEXException(3, protocol.getResponseCode());
	    }
	    int result;
	    do {
	        // The stop check runs before each packet, so a cancel takes effect between packets.
	        if(isStopped())
	            throw new CancelException();
	        data = protocol.buildGetObjectRequest();
	        if(data == null || data.length == 0) {
	            throw new OBEXException(4, protocol.getResponseCode());
	        }
	        ResponseBuffer buffer = new ResponseBuffer();
	        try {
	            // The try block catches every exception, including the SyncFailureException thrown
	            // for a nonzero result, and rethrows it as OBEXException 4.
	            int sendResult = connection.sendData(data, 20000);
	            checkResult(sendResult, 1);
	            if(sendResult != 0)
	                throw new SyncFailureException();
	            result = connection.receiveData(buffer, 60000);
	            checkResult(result, 1);
	            if(result != 0)
	                throw new SyncFailureException();
	        } catch (Exception _ex) {
	            throw new OBEXException(4, protocol.getResponseCode());
	        }
	        if(!protocol.parseGetObjectResponse(buffer.data)) {
	            throw new OBEXException(5, protocol.getResponseCode());
	        }
	        // Only the first call sets receiveCount, taking it from the client's connection id.
	        if(isFirst)
	            receiveCount = protocol.getConnectionId();
	    } while(!protocol.isLastPacket());
	    return result;
	}
    
    @Override
    protected void doTask() {
    	this.errorCode = 1;
    	// With a start value of 2, the loop allows two attempts: after the first failure,
    	// --retryCount gives 1 and the loop retries; after the second failure it gives 0 and the
    	// loop stops.
    	int retryCount = 2;
    	boolean bSuc = true;
    	Exception lastEx = null;
    	
        try {
        	// Try to connect up to twice, resetting the link after a failure
        	do
            {
        		LorriTorLog.logDebug(tag, "bSuc:" + bSuc + " iTime:" + retryCount);
            	try
            	{
            		connectFirstUuid();
            		bSuc = true;
            	}
        		catch(CancelException e)
            	{
        			// Cancellation is not retried; it goes straight to the CancelException handler
        			// below.
        			throw new CancelException();
            	}
            	catch(Exception e)
            	{
            		lastEx = e;
            		// After a failure, the link is closed and onStart runs before the next
            		// attempt.
            		closeBluetooth(Boolean.valueOf(false));
            		onStart();
            		bSuc = false;
            	}            
            }while(!bSuc && --retryCount > 0);
            if(!bSuc)
                throw lastEx;
        	
            onBeforeConnect();
            ensureDefaultSmsApp();
                
            byte connectData[];
            int result;
            if (isStopped())
                throw new CancelException();
            protocol = createProtocol(contentType);

            connectData = protocol.buildConnectRequest();
            if(connectData == null || connectData.length == 0)
                throw new OBEXException(1, protocol.getResponseCode());
            ResponseBuffer rsp = new ResponseBuffer();
            try
            {
                LorriTorLog.logPerformance("Enter ObexConnectSend");
                result = connection.sendData(connectData, 20000);
                checkResult(result, 1);
                if(result != 0)
                    throw new SyncFailureException();
                LorriTorLog.logPerformance("Exit ObexConnectSend");
                LorriTorLog.logPerformance("Enter ObexConnectRecv");
                result = connection.receiveData(rsp, 20000);
                checkResult(result, 1);
                if(result != 0)
                    throw new SyncFailureException();
                LorriTorLog.logPerformance("Exit ObexConnectRecv");
            }
            catch(Exception _ex)
            {
                throw new OBEXException(1, protocol.getResponseCode());
            }
            // Message 406 with arg1 16 is sent once the connect reply has been received, before
            // the reply is parsed.
            handler.sendMessage(handler.obtainMessage(406, 16, 0));
            if(!protocol.parseConnectResponse(rsp.data))
                throw new OBEXException(2, protocol.getResponseCode());
            continueGetData(true);
            int count;
            // The first call already counts as one, so a receiveCount of 3 makes two more calls
            // and three in total; a count of 0 or 1 makes no more calls.
            for (count = 1;count < receiveCount;count++)
            	continueGetData(false);
            
            byte pbabBuf[];
            pbabBuf = protocol.buildDisconnectRequest();
            try
            {
                // Failures while disconnecting are only logged, and the task still ends with
                // errorCode 0.
                connection.sendData(pbabBuf, 20000);
                connection.receiveData(rsp, 2000);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            	LorriTorLog.logDebug(tag, "Error Code: " + errorCode
                      + " | Catch exception: "  + e.toString());
            }
            errorCode = 0;
            
        }
        catch(UiException _ex)
        {
        	// Sets the inherited retryPending flag for a UiException, and no other exception sets
        	// it.
        	retryPending = true;
            reportError(1);
            errorCode = 103;
        }
        catch(CancelException _ex)
        {
            LorriTorLog.logDebug(tag, "Cancel Msg!!!");
            errorCode = 4;
        }
        catch(Exception _ex)
        {
        	_ex.printStackTrace();
            reportError(1);
            errorCode = 1;
        }
        closeBluetooth(Boolean.valueOf(false));
	}

    @Override
    protected ObexClient createProtocol(int iType)
    {
        ObexClient cln = new MimeRequest(iType);
        cln.setCallback(callback);
        return cln;
    }
    
    
    /**
     * Always sleeps 200 ms first. While resetPending is set and the state is not 0, it opens a
     * socket to the PBAP server UUID and closes it again, with 4 s and 10 s waits. If
     * connectSocket throws, it returns with resetPending still set, so a later call tries again. A
     * failed close is only logged, and the reset still counts as done.
     */
    @Override
    protected void onStart() throws InterruptedException {
        Thread.sleep(200L);
        if(resetPending && state != 0) {
            UUID uuid = UUID.fromString(BtQuery.PBAP_SERVER_UUID);
            try {
                connection.connectSocket(uuid, true);
            }
            catch (UiException ex) {
                ex.printStackTrace();
                return;
            }
            Thread.sleep(4000L);
            try {
                connection.closeAll();
            }
            catch (QueryException ex) {
                ex.printStackTrace();
            }
            Thread.sleep(10000L);
            resetPending = false;
        }
    }

}
