/*
 * Base class for service feature modules, holding the owning Service, a UI handler and a log tag.
 * Subclasses use its helpers, which fall back to logging or a false return when the service or
 * handler has not been set. setService and setHandler therefore need to run before the helpers do
 * real work; start2 and stop are empty hooks for subclasses.
 */
package com.lorritor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorritor.log.LorriTorLog;

public class FunctionModule {

	protected String tag = "DMIFunctionModule";
	/**
	 * Null until setService is called; the receiver helpers then only log a warning.
	 */
	protected Service service = null;
	protected com.lorritor.ui.UIHandler handler = null;

	protected Intent registerReceiver(BroadcastReceiver broadcastreceiver, IntentFilter intentfilter)  {
		// Stays null when there is no service, so callers cannot tell that case from a
		// registration that returned no sticky intent.
		Intent intent =null;
		if(service != null)
			intent = service.registerReceiver(broadcastreceiver, intentfilter);
		else
			LorriTorLog.logWarn(tag, "no service for this function module - r");
		return intent;
	}

	protected void pause(int millis)  {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
	}

	public void setService(Service service)  {
		this.service = service;
	}

	protected void unregisterReceiver(BroadcastReceiver broadcastreceiver)  {
		if(service != null)
			service.unregisterReceiver(broadcastreceiver);
		else
			LorriTorLog.logWarn(tag, "no service for this function module - u");
	}

	public void setHandler(com.lorritor.ui.UIHandler uihandler)  {
		handler = uihandler;
	}

	/**
	 * Returns false both when no handler is set and when the handler rejects the message.
	 */
	protected boolean sendDelayedMessage(int code, int delayMillis)  {
		if(handler != null)
			return handler.sendEmptyMessageDelayed(code, delayMillis);
		else
			return false;
	}

	protected boolean sendMessage(int code)  {
		if(handler != null)
			return handler.sendMessage(handler.obtainMessage(code));
		else
			return false;
	}

	protected boolean sendMessageWithObject(int code, Object obj)  {
		if(handler != null)
			return handler.sendMessage(handler.obtainMessage(code, obj));
		else
			return false;
	}

	public void start2()  {}

	public void stop()  {}

	/**
	 * The result reports only whether a handler exists, not whether any message with this code was
	 * pending.
	 */
	protected boolean removeMessages(int code)  {
		boolean hasHandler;
		if(handler != null)
		{
			handler.removeMessages(code);
			hasHandler = true;
		} else
		{
			hasHandler = false;
		}
		return hasHandler;
	}
}
