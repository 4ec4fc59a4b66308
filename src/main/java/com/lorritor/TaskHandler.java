/*
 * Starts a named thread that prepares a Looper and loops on it, and blocks the constructor until
 * that looper is set, so getLooper never returns null once construction is done.
 */
package com.lorritor;

import android.os.Looper;

import com.lorritor.log.LorriTorLog;

public class TaskHandler implements Runnable {
	private Looper looper;
	private String handlerName = "DMITaskHandler";
	
	private final Object lock = new Object();

	public TaskHandler() {
		LorriTorLog.logDebug(handlerName, "Create Task Handler");
		Thread thread = new Thread(this, handlerName);
		thread.start();
		// Block until the new thread has prepared its looper
		synchronized (lock) {
			// The loop rechecks looper after every wakeup, so a spurious wakeup cannot let the
			// constructor return too early.
			while (looper == null) {
				try {
					LorriTorLog.logDebug(handlerName, "Looper Wait notify");
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public Looper getLooper() {
		return looper;
	}

	@Override
	public void run() {
		LorriTorLog.logInfo(handlerName, "enter run: " + toString());
		// The looper is prepared under the lock, so the notify cannot happen before the
		// constructor starts waiting.
		synchronized (lock) {
			Looper.prepare();
			looper = Looper.myLooper();
			LorriTorLog.logDebug(handlerName, "Looper notify | " + looper);
			lock.notifyAll();
		}

		// Loops outside the lock, so the constructor can take the lock again and return.
		Looper.loop();
	}
}
