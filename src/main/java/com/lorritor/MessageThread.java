package com.lorritor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritor.log.LorriTorLog;

/**
 * handler is assigned only inside run, after Looper.prepare; attach waits for it, so postMessage
 * may follow attach at once.
 */
public class MessageThread extends Thread{
	MessageListener messageHandler;
	public volatile Handler handler = null;
	final BaseThread owner;
	
	public MessageThread(BaseThread thread){
		this.owner = thread;
	}
	
	public void quitLooper(){
		LorriTorLog.logDebug("BaseThread", "getLooper().quit()");
	}
	
	public synchronized void attach(MessageListener external){
		this.messageHandler = external;
		// the thread is started once, and attach returns when run has assigned handler.
		if(this.getState() == State.NEW){
			this.start();
		}
		while(this.handler == null){
			try {
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean postMessage(int what, int arg1, int arg2, Bundle bundle){
		Message m =  this.handler.obtainMessage(what, arg1, arg2);
		m.setData(bundle);
		return this.handler.sendMessage(m);
	}
	
	public boolean postMessage(int what, Object obj, Bundle bundle){
		Message m = this.handler.obtainMessage(what, obj);
		m.setData(bundle);
		return this.handler.sendMessage(m);
	}
	
	@Override
    public void run() {
        Looper.prepare();
        LorriTorLog.logInfo("BaseThread", "enter run");
        synchronized (this) {
            handler = new LooperHandler(this);
            this.notifyAll();
        }
        Looper.loop();
	}
}
