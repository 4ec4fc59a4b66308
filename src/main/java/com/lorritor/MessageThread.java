package com.lorritor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritor.log.LorriTorLog;

/**
 * handler is assigned only inside run, after Looper.prepare, so postMessage needs run to have
 * started.
 */
public class MessageThread extends Thread{
	MessageListener messageHandler;
	public Handler handler = null;
	final BaseThread owner;
	
	public MessageThread(BaseThread thread){
		this.owner = thread;
	}
	
	public void quitLooper(){
		LorriTorLog.logDebug("BaseThread", "getLooper().quit()");
	}
	
	public void attach(MessageListener external){
		this.messageHandler = external;
		// start happens only while handler is still null, that is, before run has assigned it.
		if(this.handler == null){
			this.start();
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
        handler = new LooperHandler(this);
        Looper.loop();
	}
}
