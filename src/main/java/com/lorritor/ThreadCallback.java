/*
 * Callbacks and status queries that a task thread exposes: data, messages, abort, finish, error
 * and state.
 */
package com.lorritor;

public interface ThreadCallback {
	public void setAborted(boolean flag);
	public void onData(byte[] data);
	public boolean isFinished();
	public int getErrorCode();
	public int getTaskState();
	public void onMessage(String message);
}
