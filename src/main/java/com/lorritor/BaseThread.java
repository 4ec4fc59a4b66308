/*
 * Base worker thread that keeps the task state shared with its subclasses: the state number, the
 * pause, finish and running flags, the error code, the context, the content type and a
 * MessageThread owned by this instance. The callback methods here do nothing, so subclasses
 * override the ones they need. checkResult logs any nonzero result and passes it to onError, which
 * subclasses can also override; for error types other than 1 and 2, the results 20034 and 20004
 * are logged but not passed on.
 */
package com.lorritor;

import android.content.Context;
import android.os.Handler;

import com.lorritor.log.LorriTorLog;

public class BaseThread extends Thread implements ThreadCallback {
    protected Handler handler;
    public int state;
    public boolean paused;
    protected Boolean finished;
    protected Context context = null;
    protected int contentType = 0;
    public Boolean running = false;
    public int errorCode = 1;
    /**
     * Built with this thread as its owner but not started; it starts only when a subclass calls
     * attach.
     */
    protected MessageThread looperThread = new MessageThread(this);
    
    public BaseThread()
    {
        state = -1;
        paused = false;
        finished = Boolean.valueOf(false);
        running = true;
    }
    
    @Override
    public void onMessage(String message){
    	
    }
    
    protected void onError(String error){
    	
    }

    @Override
    public void setAborted(boolean flag)
    {
    }

    @Override
    public void onData(byte[] data)
    {
    	
    }

    /**
     * Synchronized so that state changes go through this object's monitor; WriteThread overrides
     * this to react when the state becomes 0.
     */
    public synchronized void setState(int i)
    {
        if(state != i)
        {
            state = i;
        }
    }

    @Override
    public boolean isFinished()
    {
        return false;
    }

    @Override
    public int getErrorCode()
    {
    	return 0;
    }

    @Override
    public int getTaskState()
    {
        return state;
    }
    
    protected void reportError(int i)
    {
    	LorriTorLog.logWarn("BaseThread", "*****Enter method:ASSERT(),errType:" + i );
        LorriTorLog.logWarn("BaseThread", "Exit method:ASSERT()");
    }
    
    protected void checkResult(int value, int errType)
    {
    	LorriTorLog.logDebug("BaseThread", "Enter method:ASSERT(),errCode:" + value + ",errType:" + errType );
        // A value of 0 counts as success and leaves without logging or calling onError.
        if(value != 0) {
        	LorriTorLog.logWarn("BaseThread", "*********Failed! errorcode:" + value);
        	switch (errType) {
        	case 1:
        		onError("");
        		break;
        	case 2:
        		onError("");
        		break;
        	default:
        		// codes 20034 and 20004 are only reported for error types 1 and 2
        		if(20034 != value && 20004 != value)
        			onError("");
        		break;
        	}
        	LorriTorLog.logDebug("BaseThread", "Exit method:ASSERT()");
        }
    }
}
