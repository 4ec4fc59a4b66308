package com.lorritor.service;

import android.os.Message;
import android.os.RemoteException;

import com.lorritor.ui.UIHandler;

final class DMIServiceHandler extends UIHandler{

	@Override
	public void handleMessage(Message message){
		// While paused, a copy is queued in DMIService.listeners for the binder to replay on
		// resume.
		if(paused) {
			// 暂停时先缓存，恢复后再投递
			synchronized(DMIService.listeners)
			{
				DMIMessage dmimessage = new DMIMessage();
				dmimessage.copyFrom(message);
				DMIService.listeners.add(dmimessage);
			}
		} else {
		// beginBroadcast must be matched by finishBroadcast before the next broadcast; a failing
		// client is skipped so the rest still get their own copy.
		int i = DMIService.callbacks.beginBroadcast();
			for(int j = 0; j < i; j++)
				try {
					DMIMessage dmimessage1 = new DMIMessage();
					dmimessage1.copyFrom(message);
					RemoteServiceCallback remoteservicecallback = DMIService.callbacks.getBroadcastItem(j);
					remoteservicecallback.onMessage(dmimessage1);
				}

				catch(RemoteException remoteexception) { }
			DMIService.callbacks.finishBroadcast();
		}
	}
	
}
