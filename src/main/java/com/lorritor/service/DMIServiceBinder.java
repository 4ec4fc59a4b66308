/*
 * Implements the remote service interface by forwarding each call to one of the owning
 * DMIService's components: scanning, pairing, querying, or read/write tasks. Most methods are
 * one-line delegations whose results pass straight back to the client. The callback methods also
 * drive the shared uiCallback handler: registerCallback and setEnabled(false) resume it and replay
 * the messages held in DMIService.listeners, while unregisterCallback and setEnabled(true) pause
 * it. release empties the callback list and stops the service.
 */
package com.lorritor.service;

import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DMIServiceBinder extends SvrAllInterfaceStub
{

	final DMIService service;

	DMIServiceBinder(DMIService dmiService) {
		super();
		service = dmiService;
	}

	@Override
	public void release() {
		// RemoteCallbackList.kill drops every registered callback and refuses later registrations,
		// so this binder cannot take new clients after release.
		DMIService.callbacks.kill();
		service.stopSelf();
	}

	/**
	 * taskId is passed on as the task to retry; sendCommand below forwards the command and its
	 * task id.
	 */
	@Override
	public void setMode(int taskId) {
		service.rwComponent.retryTask(taskId);
	}

	@Override
	public void sendCommand(int command, int taskId) {
		service.rwComponent.dispatchCommand(command, taskId);
	}

	@Override
	public void setDevice(DMIBTDevice device) {
		service.pairComponent.dmi_bt_pair_target(device);
	}

	@Override
	public void bindDevicePhone(DMIBTDevice device, DMIPhone phone) 
	{
		// Hands the chosen device and phone to the query component's preparatory step.
		service.queryComponent.startPreOp(device, phone);
	}

	@Override
	public void startTransfer(DMIPhone phone) {
		service.rwComponent.connect(phone, DMIService.uiCallback);
	}

	@Override
	public void clearPhoneTasks(DMIPhone phone, List moduleIds)  {
		Iterator iterator = moduleIds.iterator();
		ArrayList moduleIdList = new ArrayList();
		String moduleId;
		// Each element must be a String of digits. For example, "3" becomes Integer 3. A
		// non-String element throws ClassCastException and a non-numeric string throws
		// NumberFormatException before any clearing starts.
		for(; iterator.hasNext(); moduleIdList.add(Integer.valueOf(moduleId)))
			moduleId = (String)iterator.next();

		service.rwComponent.clearPhoneTasks(phone, moduleIdList);
	}

	@Override
	public void registerCallback(RemoteServiceCallback callback) {
		if(callback != null) {
			DMIService.callbacks.register(callback);
			// Resuming before the replay means the replayed messages are broadcast when handled,
			// instead of being buffered again.
			DMIService.uiCallback.resume();
			// 重新投递暂停期间缓存的消息
			synchronized(DMIService.listeners)
			{
				for(Iterator iterator = DMIService.listeners.iterator(); iterator.hasNext();)
				{
					DMIMessage buffered = (DMIMessage)iterator.next();
					Message message = DMIService.uiCallback.obtainMessage(buffered.what, buffered.arg1, buffered.arg2, buffered.obj);
					message.setData(buffered.getData());
					message.sendToTarget();
				}
				// Emptying after the replay sends each buffered message exactly once.
				DMIService.listeners.clear();
			}
		}
	}

	@Override
	public void setPhoneModel(String model) {
		service.queryComponent.setPhoneModel(model);
	}

	@Override
	public void setPhoneInfo(String maker, String model) {
		service.queryComponent.setCommunicationInfo(maker,model);
	}

	@Override
	public void setEnabled(boolean enabled)  {
		// The flag is inverted: true pauses delivery and false resumes it and replays the buffer,
		// as registerCallback does.
		if(enabled)
			DMIService.uiCallback.pause();
		else {
			DMIService.uiCallback.resume();
			synchronized(DMIService.listeners)
			{
				for(Iterator iterator = DMIService.listeners.iterator(); iterator.hasNext();)
				{
					DMIMessage buffered = (DMIMessage)iterator.next();
					Message message = DMIService.uiCallback.obtainMessage(buffered.what, buffered.arg1, buffered.arg2, buffered.obj);
					message.setData(buffered.getData());
					DMIService.uiCallback.sendMessage(message);
				}
				DMIService.listeners.clear();
			}
		}
	}

	@Override
	public void unregisterCallback(RemoteServiceCallback callback) {
		// Pauses even when callback is null; later messages are buffered until registerCallback or
		// setEnabled(false) runs.
		DMIService.uiCallback.pause();
		if(callback != null)
			DMIService.callbacks.unregister(callback);
	}

	@Override
	public boolean isBluetoothEnabled() {
		return service.scanComponent.isEnabled();
	}

	@Override
	public boolean connect(DMIBTDevice device)  {
		return service.queryComponent.startQuery(device);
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
		// Answers with the read/write module's connecting flag, which stays true once a transfer
		// has been started.
		return service.rwComponent.isConnecting();
	}

	@Override
	public List getRunningModules()  {
		return service.rwComponent.getRunningTaskIds();
	}
}
