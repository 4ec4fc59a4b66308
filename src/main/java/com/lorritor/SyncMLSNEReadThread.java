/*
 * Reuses the SyncML12ReadThread transfer, supplying a SyncMLSneClient as the session client with
 * this thread's callback as its listener.
 */
package com.lorritor;

import com.lorritor.data.SyncSession;
import com.lorritor.sync.SyncMLClient2;
import com.lorritor.sync.SyncMLSneClient;

public class SyncMLSNEReadThread extends SyncML12ReadThread {

	/***
	 * @param tasks session params
	 */
	public SyncMLSNEReadThread(SyncSession tasks) {
		super(tasks);

	}

	@Override
	protected SyncMLClient2 createSyncSession() {
		SyncMLClient2 sync = new SyncMLSneClient();
		sync.setListener(callback);
		return sync;
	}
	
}
