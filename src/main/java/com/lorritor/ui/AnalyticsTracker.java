package com.lorritor.ui;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Hands out the app's analytics tracker for the given context.
 */
public class AnalyticsTracker {
	Context context;

	public AnalyticsTracker(Context context) {
		this.context = context;
	}

	public Tracker getTracker() {
		return EasyTracker.getInstance(context);
	}
}
