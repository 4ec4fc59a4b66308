package com.lorritor;

/**
 * Items held back while the user is asked to resume a transfer; ParseThread.getPendingSize counts
 * them with its own.
 */
public class ResumeConfirmListener {
	public static int pendingCount = 0;
}
