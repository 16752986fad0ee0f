package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics library, which no package registry serves. There is no analytics
 * service here, so it records nothing.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
