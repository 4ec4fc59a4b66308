package com.lorritor;

/**
 * Items held back while the user is asked whether to resume; ParseThread counts them as pending.
 */
public class ResumeConfirmListener {
	public static int pendingCount = 0;
}
