/*
 * Forwards each message that arrives on its looper to the owning MessageThread's current listener.
 */
package com.lorritor;

import android.os.Handler;
import android.os.Message;

class LooperHandler extends Handler {
	final MessageThread owner;
	LooperHandler(MessageThread thread){
		this.owner = thread;
	}
	@Override
	public void handleMessage(Message msg){
		this.owner.messageHandler.onMessage(msg);
	}
}
