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
	public void release() {
		DMIService.callbacks.kill();
		service.stopSelf();
	}

	/**
	 * i is passed on as the task to retry; sendCommand below forwards i as a command and j as its
	 * argument.
	 */
	@Override
	public void setMode(int i) {
		service.rwComponent.retryTask(i);
	}

	@Override
	public void sendCommand(int i, int j) {
		service.rwComponent.dispatchCommand(i, j);
	}

	@Override
	public void setDevice(DMIBTDevice dmibtdevice) {
		service.pairComponent.dmi_bt_pair_target(dmibtdevice);
	}

	@Override
	public void bindDevicePhone(DMIBTDevice dmibtdevice, DMIPhone dmiphone) 
	{
		service.queryComponent.startPreOp(dmibtdevice, dmiphone);
	}

	@Override
	public void startTransfer(DMIPhone dmiphone) {
		service.rwComponent.connect(dmiphone, DMIService.uiCallback);
	}

	@Override
	public void clearPhoneTasks(DMIPhone dmiphone, List list)  {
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
	public void setPhoneModel(String s) {
		service.queryComponent.setPhoneModel(s);
	}

	@Override
	public void setPhoneInfo(String s, String s1) {
		service.queryComponent.setCommunicationInfo(s,s1);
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
	public boolean isBluetoothEnabled() {
		return service.scanComponent.isEnabled();
	}

	@Override
	public boolean connect(DMIBTDevice dmibtdevice)  {
		return service.queryComponent.startQuery(dmibtdevice);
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
	public boolean startScan() {
		return service.scanComponent.startScan();
	}

	@Override
	public void stopDiscovery() {
		service.scanComponent.cancelDiscovery();
	}

	@Override
	public boolean isPaired()  {
		return service.pairComponent.dmi_bt_is_paired();
	}

	@Override
	public boolean startPairing()  {
		return service.pairComponent.dmi_bt_pair();
	}

	@Override
	public boolean unpair()  {
		return service.pairComponent.dmi_bt_unpair();
	}

	@Override
	public boolean cancelPair() {
		return service.pairComponent.dmi_bt_cancel_pair();
	}

	@Override
	public boolean isPairing()  {
		return service.pairComponent.dmi_bt_is_pairing();
	}

	@Override
	public boolean isQueryRunning() {
		return service.queryComponent.isQueryRunning();
	}

	@Override
	public boolean isTransferring()  {
		return service.rwComponent.isConnecting();
	}

	@Override
	public List getRunningModules()  {
		return service.rwComponent.getRunningTaskIds();
	}
}
