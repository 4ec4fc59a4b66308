package com.lorritor;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;

import com.lorritor.bluetooth.BluetoothCommHelper;
import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.defaultsmsapp.DefaultSmsHelper;
import com.lorritor.log.LorriTorLog;
import com.lorritor.atparser.AtChannel;

import java.util.UUID;

/**
 * The Class BaseReadThread.
 */
public abstract class BaseReadThread extends BaseThread implements AtChannel,
        MessageListener {
    
    /** The TAG. */
    private String TAG = "ReadThread";
    
    /** The Constant MAX_TIMES_RETRY. */
    private final int MAX_TIMES_RETRY = 3;
    
    /** The Constant TIME_OUT. */
    protected final int TIME_OUT = 20000;
    
    /** The service UUIDs. */
    protected String uuids[] = null;
    
    /** The device address. */
    protected String deviceAddress = null;
    
    /** The session type. */
    protected int sessionType = 0;
    
    /** The last error code. */
    protected int lastErrorCode = 0;

    /** The max times retrev. */
    protected final int MAX_TIMES_RETRV = 3;
    
    /** Retry Flag */
    public boolean retryPending = false;
    
    /** The stop transfer. */
    public boolean stopRequested = false;
    
    /** Set when the retries are exhausted. */
    public static boolean retryExhausted = false;
    
    /** The model name */
    public String modelName = "Unkown XXX";
    
    /** The module info. */
    protected String moduleInfo = "";
    
    /** The call back. */
    protected ThreadCallback callback = null;
    
    /** The task name. */
    private String taskName = "";
    
    /** The result handler. */
    protected MessageThread resultHandler = null;
    
    /** The error handler. */
    protected MessageThread errorHandler = null;
    
    /** The blue tooth device. */
    protected BluetoothDevice device;
    
    /** The BluetoothCommHelper. */
    protected BluetoothCommHelper connection;

    /**
     * Instantiates a new base read thread.
     * 
     * @param tasks
     *            the tasks
     */
    public BaseReadThread(SyncSession tasks) {
        // The tag carries the content type and instance identity, so log lines from separate
        // threads can be told apart.
        TAG += " ( " + tasks.type + " ) -- " + this.toString();
        this.device = tasks.comInfo.device;
        this.context = tasks.context;
        this.uuids = tasks.comInfo.uuids;
        this.connection = new BluetoothCommHelper(this.context, this.device, tasks.handler);
        this.deviceAddress = tasks.comInfo.uuid;
        this.sessionType = tasks.pending;
        this.contentType = tasks.type;
        this.handler = tasks.handler;
        // Registers this thread with its looper so that onMessage receives messages.
        this.looperThread.attach(this);
        // Static and shared by all read threads; each new thread clears it.
        retryExhausted = false;
        stopRequested = false;
        this.modelName = tasks.comDefaultName;
        this.moduleInfo = tasks.parserInfo.policy;
        this.taskName = tasks.comPackageName;
    }

    /**
     * Ensure default sms app.
     * 
     * @return true, if successful
     */
    private boolean ensureDefaultSmsApp() {
        // Polls every 100 ms, at most 101 checks (about 10 s), until this app is the default SMS
        // app or the task is cancelled. After cancellation false is returned even if the switch
        // succeeded.
        boolean ret = false;
        
        LorriTorLog.logInfo(TAG, "enter function setAsDefaultSmsApp");

        ret = DefaultSmsHelper.isDefaultSmsApp(context);
        if(ret)
        {
            LorriTorLog.logInfo(TAG, "exit setAsDefaultSmsApp, DataTransfer has been the default sms app.");
            return ret;
        }
        
        DefaultSmsHelper.saveDefaultSmsPackage(context);
        DefaultSmsHelper.requestDefaultSms(context);
        
        int count = 0;
        while(true){
            ret = DefaultSmsHelper.isDefaultSmsApp(context);
            if(ret)
                break;
            if (count++ >= 100 ||  state == 0)
                    break;
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (state == 0) {
            LorriTorLog.logInfo(TAG, "Transferring sms has been cancelled.");
            ret = false;
        } else {
            // Rechecked after the loop, so a timeout still returns the current state.
            ret = DefaultSmsHelper.isDefaultSmsApp(context);
        }
        LorriTorLog.logInfo(TAG, "exit setAsDefaultSmsApp, return " + ret);
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorritor.atparser.AtChannel#readResponse(com.lorritor.bluetooth
     * .ResponseBuffer, int)
     */
    @Override
    public int readResponse(ResponseBuffer resp, int timeout) throws ATException {
    	// Any nonzero code or exception becomes ATException, so a returned value is always 0.
    	LorriTorLog.logPerformance("Enter recv()");
        int rc = 0;
        try {
            rc = connection.receiveData(resp, timeout);
            if (rc != 0) {
                LorriTorLog.logWarn(TAG, "***Received failure. Return Code:" + rc);
                throw new ATException();
            }
        } catch (Exception e) {
            LorriTorLog.logError(TAG, "ERROR: Cause:");
            e.printStackTrace();
            throw new ATException();
        }
        
		LorriTorLog.logPerformance("Exit recv()");
        return rc;
    }

    /**
     * Connect port.
     * 
     * @param id
     *            the id
     * @return the int
     * @throws UiException
     *             the ui exception
     * @throws CancelException
     *             the cancel exception
     */
    public int connectPort(UUID id) throws UiException, CancelException {

        int rc = 0;

        // At most 3 attempts, with a 5 s pause after each failure including the last, so a failing
        // port costs about 15 s of sleeping. A cancel before an attempt throws CancelException
        // without a connection.
        for (int i = 0; i < MAX_TIMES_RETRV; i++) {
            LorriTorLog.logInfo(TAG, "Cancel flag: " + state);
            if (state == 0) {
                throw new CancelException();
            }
            rc = connection.connectSocket(id, true);
            LorriTorLog.logInfo(TAG,"port open: " + rc);
            if (rc == 0 || state == 0) {
                break;
            }
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * Connect.
     * 
     * @param id
     *            the id
     * @param sendPrepare
     *            the send prepare
     * @return the int
     * @throws UiException
     *             the ui exception
     * @throws ATException
     *             the AT exception
     */
    public int connect(UUID id, boolean sendPrepare) throws UiException,
            ATException {
        int rc = 0;
        rc = connectPort(id);

        checkResult(rc, 1);
        if (rc != 0) {
            throw new ATException();
        }
        if (sendPrepare) {
            handler.sendMessage(handler.obtainMessage(409));
            handler.sendMessage(handler.obtainMessage(406, 8, 0));
        }

        return rc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorritor.MessageListener#onMessage(android.os.Message)
     */
    @Override
    public synchronized void onMessage(Message msg) {
        // Bundle.getInt returns 0 when task_mod is absent, so such messages match only content
        // type 0.
        int bundleType = msg.getData().getInt("task_mod");
        LorriTorLog.logDebug(TAG, "Read handlemessage: " + msg.what + " ( "
                 + bundleType + " )");
        // ignore messages for another module
        if(this.contentType != bundleType){
            LorriTorLog.logDebug(TAG,"Read handlemessage, discard message with different mod id. ");
            return;
        }
        
        switch (msg.what) {
        // Only arg1 2 ends the task. Other 104 messages are ignored.
        case 104:
        	if (msg.arg1 == 2) {
                finished = true;
        	}
            break;
        default:
            break;
        }
    }

    /**
     * Sets the handlers.
     * 
     * @param result
     *            the result
     * @param error
     *            the error
     */
    public void setHandlers(MessageThread result, MessageThread error) {
        resultHandler = result;
        errorHandler = error;
    }

    /**
     * Sets the call back.
     * 
     * @param call
     *            the call
     */
    public void setCallback(ThreadCallback call) {
        LorriTorLog.logDebug(TAG, "Read Thread SetInterface: " + call);
        callback = call;
    }

    /**
     * Close bluetooth.
     * 
     * @param updateUI
     *            the update ui
     */
    public void closeBluetooth(Boolean updateUI) {
        // close port
        LorriTorLog.logDebug(TAG, "Begin Close Bluetooth.");
        try {
            if (connection != null) {
                connection.closeAll();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // updateUI is a Boolean, so null throws NullPointerException on unboxing. No UI message is
        // sent after cancellation.
        if (updateUI && state != 0) {
            handler.sendMessage(handler.obtainMessage(406, 70, 0));
        }
    }

    /**
     * Connect and report.
     * 
     * @param id
     *            the id
     * @return the result code
     * @throws UiException
     *             the ui exception
     * @throws ATException
     *             the AT exception
     */
    public int connectAndReport(UUID id) throws UiException, ATException {
        int rc = 0;
        // Behaves like connect(id, true).
        rc = connectPort(id);
        checkResult(rc, 1);

        if (rc != 0) {
            throw new ATException();
        }
        handler.sendMessage(handler.obtainMessage(409));
        handler.sendMessage(handler.obtainMessage(406, 8, 0));

        return rc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorritor.atparser.AtChannel#writeCommand(byte[], int)
     */
    @Override
    public int writeCommand(byte[] buf, int timeout) throws ATException {

    	LorriTorLog.logPerformance("Enter send()");
        int rc = 0;
        try {
            // Same contract as readResponse: nonzero codes and exceptions become ATException.
            rc = connection.sendData(buf, timeout);
            if (rc != 0) {
                LorriTorLog.logWarn(TAG, "***Sent failure. Return Code:" + rc);
                throw new ATException();
            }
        } catch (Exception e) {
            LorriTorLog.logError(TAG, "ERROR: Cause:");
            e.printStackTrace();
            throw new ATException();
        }
		LorriTorLog.logPerformance("Exit send()");
        return rc;
    }

    /**
     * Do task.
     */
    protected void doTask() {

    }

    /**
     * Sets the encryption.
     *
     * @param valid the new encryption
     */
    public void setEncryption(boolean valid) {
        // Forwards the flag to the connection's receive-cancel setting.
        connection.setCancelRecv(valid);
    }

    /**
     * Send progress.
     * 
     * @param percent
     *            the percent
     */
    protected void sendProgress(int percent) {
        // Progress is suppressed once the task is cancelled.
        if (state != 0) {
            handler.sendMessage(handler.obtainMessage(406, percent, 0));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorritor.MessageListener#getHandler()
     */
    public MessageThread getHandler() {
        return this.looperThread;
    }

    /**
     * Checks if is stopped.
     * 
     * @return true, if is stopped
     */
    public synchronized boolean isStopped() {
        // a state of 0 means the task was cancelled
        return state == 0 || finished;
    }

    /**
     * Connects to the first UUID.
     * 
     * @return the result code
     * @throws UiException
     *             the ui exception
     * @throws ATException
     *             the AT exception
     */
    public int connectFirstUuid() throws UiException, ATException {
        int rc = 0;
        // Only the first UUID is tried. A null or empty uuids array, or a malformed string, throws
        // before any connection attempt.
        rc = connectPort(UUID.fromString(uuids[0]));
        checkResult(rc, 1);

        if (rc != 0) {
            // Connect failed
            throw new ATException();
        }
        
        handler.sendMessage(handler.obtainMessage(409));
        handler.sendMessage(handler.obtainMessage(406, 8, 0));
        
        return rc;
    }

    /**
     * Shutdown bluetooth.
     */
    public void shutdownBluetooth() {
        // close port
        LorriTorLog.logDebug(TAG, "Begin Close Bluetooth.");
        // runWithRetries calls this, and run only when runWithRetries throws.
        try {
            if (connection != null) {
                connection.closeAll();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (state != 0) {
            handler.sendMessage(handler.obtainMessage(406, 70, 0));
        }
    }

    /**
     * Run with retries.
     */
    protected void runWithRetries() {
        boolean isDefaultSms = true;
        // Content type 2 needs this app as the default SMS app when the helper requires it.
        // Failure sets errorCode 1 and skips the transfer.
        if (contentType == 2) {
            if (DefaultSmsHelper.isKitKatOrLater()) {
                isDefaultSms = ensureDefaultSmsApp();
                if(isDefaultSms){
                    DefaultSmsHelper.beginToTransferSms(TAG);
                    DefaultSmsHelper.cancelMsgNotification(context);
                }else{
                    errorCode = 1;
                }
            }
        }
        
        if(isDefaultSms){
            int runCount = 1;
            do {
                // Reset on every pass, so the result reflects only the latest doTask run.
                if(stopRequested)
                    break;
                
                errorCode = 0;
                retryPending = false;
                LorriTorLog.logInfo(TAG, "start to transfer data");
                doTask();
                
                // Cancellation overrides any error that doTask set.
                if (state == 0) {
                    errorCode = 4;
                    break;
                }
                
                // runCount starts at 1 and grows with each 103 failure, so 103 is retried three
                // times. The fourth failing run has runCount 4 and stops with 404 posted.
                // errorCode stays 103 and is reported as a failure.
                if(runCount > MAX_TIMES_RETRY && errorCode == 103){
                    retryExhausted = true;
                    handler.sendMessage(handler.obtainMessage(404));
                    break;
                }
                
                if(errorCode == 103){
                    runCount++;
                    retryPending = true;
                    handler.sendMessage(handler.obtainMessage(403));
                }else if(errorCode == 105){
                    retryPending = true;
                    handler.sendMessage(handler.obtainMessage(411));
                }else
                    break;
                
                // Waits, with no timeout, until another thread clears retryPending.
                while(retryPending){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (errorCode == 103 
                    || errorCode == 105);
            
            shutdownBluetooth();
        }

        // Posted once, with task_mod, so receivers can filter by content type.
        Bundle bundle = new Bundle();
        bundle.putInt("task_mod", this.contentType);
        if (errorCode == 0) {
            LorriTorLog.logDebug(TAG, "Read Thread Success!!");
            resultHandler.postMessage(101, 0, 0, bundle);
        } else {
            LorriTorLog.logDebug(TAG,
                    "doTask Read Thread fail!! Error code = " + errorCode);
            resultHandler.postMessage(101, 1, errorCode, bundle);
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        running = true;
        errorCode = 0;
        // Any exception from runWithRetries is reported as errorCode 1. Shutdown then runs here;
        // the looper quits either way.
        try {
            runWithRetries();
        } catch (Exception e) {
            errorCode = 1;
            e.printStackTrace();
            //report error code;
            LorriTorLog.logDebug(TAG, "Read Thread fail!! Error code = " + errorCode);
        
            Bundle bundle = new Bundle();
            bundle.putInt("task_mod", this.contentType);
            resultHandler.postMessage(101, 1, errorCode, bundle);
            shutdownBluetooth();
        }

        looperThread.quitLooper();
        running = false;
    }
}
