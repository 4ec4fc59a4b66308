/*
 * Wraps a TaskManager to run read/write tasks for a phone, route numbered commands to it and clear
 * per-module data, and listens for Bluetooth link drops. setService must come before connect, and
 * start2 before stop, because both rely on the inherited service reference.
 */
package com.lorritor.service;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothModule extends FunctionModule {

	/**
	 * Static, so DisconnectReceiver reaches the same manager through BluetoothModule.manager.
	 */
	static com.lorritor.TaskManager manager = new com.lorritor.TaskManager();
	DisconnectReceiver receiver = new DisconnectReceiver(this);
	/**
	 * Becomes true on the first connect; nothing in this class sets it back, so isConnecting stays
	 * true afterwards.
	 */
	private boolean connecting = false;

	public BluetoothModule()  {}

	public void connect(DMIPhone phone, com.lorritor.ui.UIHandler uihandler) {
		connecting = true;
		// Reads the inherited service field, which stays null until setService is called, so
		// calling connect earlier throws NullPointerException.
		manager.configure(phone, service.getApplicationContext(), uihandler);
		manager.startTaskMgr();
	}

	public void clearPhoneTasks(DMIPhone phone, ArrayList moduleIds)
	{
		ClearReadingTaskThread clearThread = new ClearReadingTaskThread(this);
		clearThread.phone = phone;
		clearThread.moduleIds = moduleIds;
		clearThread.start();
	}

	@Override
	public void setHandler(com.lorritor.ui.UIHandler uihandler) 
	{
		handler = uihandler;
		// The manager gets the same handler, so its task messages reach the same receiver as this
		// module's own.
		manager.setHandler(uihandler);
	}

	public boolean isConnecting() {
		return connecting;
	}

	@Override
	public void start2() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		// Android throws IllegalArgumentException when unregistering a receiver that was never
		// registered, so stop should follow this call.
		registerReceiver(receiver, filter);
	}

	/**
	 * Codes 1 to 8 map to task-manager calls; taskId is the task id for 1 to 4 and ignored otherwise;
	 * unknown codes do nothing.
	 */
	public void dispatchCommand(int command, int taskId) {
		switch(command)
		{
		default:
			break;
		case 5: // '\005'
			manager.onFinish();
			break;
		case 6: // '\006'
			manager.cancelAllTasks();
			break;
		case 1: // '\001'
			manager.resumeTask(taskId);
			break;
		case 2: // '\002'
			manager.pauseTask(taskId, true);
			break;
		case 3: // '\003'
			manager.pauseTask(taskId, false);
			break;
		case 4: // '\004'
			manager.cancelOneTask(taskId);
			break;
		case 7: // '\007'
			manager.pauseAllTasks();
			break;
		case 8: // '\b'
			manager.resumeAllTasks();
			break;
		}
	}

	@Override
	public void stop() {
		unregisterReceiver(receiver);
	}

	public List getRunningTaskIds() {
		return manager.getRunningTaskIds();
	}

	public void retryTask(int taskId) {
		manager.retryTask(taskId);
	}
}
