/*
 * Delivers each message to every registered remote callback, or, while paused, stores a copy in
 * DMIService.listeners for a later replay.
 */
package com.lorritor.service;

import android.os.Message;
import android.os.RemoteException;

import com.lorritor.ui.UIHandler;

final class DMIServiceHandler extends UIHandler{

	@Override
	public void handleMessage(Message message){
		if(paused) {
			// 暂停时先缓存，恢复后再投递
			synchronized(DMIService.listeners)
			{
				DMIMessage buffered = new DMIMessage();
				buffered.copyFrom(message);
				DMIService.listeners.add(buffered);
			}
		} else {
		// beginBroadcast must be paired with finishBroadcast below, or the next broadcast on this
		// list fails.
		int count = DMIService.callbacks.beginBroadcast();
			for(int j = 0; j < count; j++)
				try {
					// Each callback gets its own copy, so no two receivers share one message
					// object.
					DMIMessage copy = new DMIMessage();
					copy.copyFrom(message);
					RemoteServiceCallback callback = DMIService.callbacks.getBroadcastItem(j);
					callback.onMessage(copy);
				}

				catch(RemoteException remoteexception) { }
			DMIService.callbacks.finishBroadcast();
		}
	}
	
}
