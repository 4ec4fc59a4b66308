package com.lorritor.service;

import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DMIServiceBinder extends SvrAllInterfaceStub
{

	final DMIService service;

	DMIServiceBinder(DMIService dmiservice) {
		super();
		service = dmiservice;
	}

	/**
	 * This drops all registered callbacks and stops the service.
	 */
	@Override
	public void start() {
		DMIService.callbacks.kill();
		service.stopSelf();
	}

	/**
	 * i is passed on as the device selection; setRange below forwards i as a command and j as its
	 * argument.
	 */
	@Override
	public void setMode(int i) {
		service.rwComponent.selectDevice(i);
	}

	@Override
	public void setRange(int i, int j) {
		service.rwComponent.dispatchCommand(i, j);
	}

	@Override
	public void connectDevice(DMIBTDevice dmibtdevice) {
		service.pairComponent.connectDevice(dmibtdevice);
	}

	@Override
	public void bindDevicePhone(DMIBTDevice dmibtdevice, DMIPhone dmiphone) 
	{
		service.queryComponent.bindDevicePhone(dmibtdevice, dmiphone);
	}

	@Override
	public void selectPhone(DMIPhone dmiphone) {
		service.rwComponent.connect(dmiphone, DMIService.uiCallback);
	}

	@Override
	public void setPhoneList(DMIPhone dmiphone, List list)  {
		Iterator iterator = list.iterator();
		ArrayList arraylist = new ArrayList();
		String s;
		// Each entry must be a numeric string; a bad one throws NumberFormatException before any
		// clearing thread starts.
		for(; iterator.hasNext(); arraylist.add(Integer.valueOf(s)))
			s = (String)iterator.next();

		service.rwComponent.clearPhoneTasks(dmiphone, arraylist);
	}

	@Override
	public void registerCallback(RemoteServiceCallback remoteservicecallback) {
		// A null callback is ignored and leaves delivery paused.
		if(remoteservicecallback != null) {
			DMIService.callbacks.register(remoteservicecallback);
			// Resume before replaying, or the replayed messages would be buffered again by the
			// handler.
			DMIService.uiCallback.resume();
			// 重新投递暂停期间缓存的消息
			synchronized(DMIService.listeners)
			{
				// Messages go back into the handler queue in buffered order; if delivery is paused
				// again before they run, handleMessage buffers them once more.
				for(Iterator iterator = DMIService.listeners.iterator(); iterator.hasNext();)
				{
					DMIMessage dmimessage = (DMIMessage)iterator.next();
					Message message = DMIService.uiCallback.obtainMessage(dmimessage.what, dmimessage.arg1, dmimessage.arg2, dmimessage.obj);
					message.setData(dmimessage.getData());
					message.sendToTarget();
				}
				DMIService.listeners.clear();
			}
		}
	}

	@Override
	public void setName(String s) {
		service.queryComponent.setName(s);
	}

	@Override
	public void setAccount(String s, String s1) {
		service.queryComponent.setAccount(s,s1);
	}

	@Override
	public void setEnabled(boolean flag)  {
		// true pauses delivery; false resumes it and replays the buffered messages, the same as
		// registerCallback.
		if(flag)
			DMIService.uiCallback.pause();
		else {
			DMIService.uiCallback.resume();
			synchronized(DMIService.listeners)
			{
				for(Iterator iterator = DMIService.listeners.iterator(); iterator.hasNext();)
				{
					DMIMessage dmimessage = (DMIMessage)iterator.next();
					Message message = DMIService.uiCallback.obtainMessage(dmimessage.what, dmimessage.arg1, dmimessage.arg2, dmimessage.obj);
					message.setData(dmimessage.getData());
					DMIService.uiCallback.sendMessage(message);
				}
				DMIService.listeners.clear();
			}
		}
	}

	@Override
	public void unregisterCallback(RemoteServiceCallback remoteservicecallback) {
		// Pauses even for a null callback, so messages buffer until a later register or
		// setEnabled(false).
		DMIService.uiCallback.pause();
		if(remoteservicecallback != null)
			DMIService.callbacks.unregister(remoteservicecallback);
	}

	@Override
	public boolean isReady() {
		return service.scanComponent.isReady();
	}

	@Override
	public boolean isDeviceConnected(DMIBTDevice dmibtdevice)  {
		return service.queryComponent.isDeviceConnected(dmibtdevice);
	}

	@Override
	public boolean isPairing()  {
		return service.scanComponent.isPairing();
	}

	@Override
	public boolean isDiscovering() {
		return service.scanComponent.isDiscovering();
	}

	@Override
	public boolean isScanning() {
		return service.scanComponent.isScanning();
	}

	@Override
	public void stop() {
		service.scanComponent.stopScan();
	}

	@Override
	public boolean isActive()  {
		return service.pairComponent.isActive();
	}

	@Override
	public boolean isConnected()  {
		return service.pairComponent.isConnected();
	}

	@Override
	public boolean isMuted()  {
		return service.pairComponent.isMuted();
	}

	@Override
	public boolean isCalling() {
		return service.pairComponent.isCalling();
	}

	@Override
	public boolean isRinging()  {
		return service.pairComponent.isRinging();
	}

	@Override
	public boolean isVoiceRecognition() {
		return service.queryComponent.isVoiceRecognition();
	}

	@Override
	public boolean isSupported()  {
		return service.rwComponent.isConnecting();
	}

	@Override
	public List getDevices()  {
		return service.rwComponent.getDevices();
	}
}
