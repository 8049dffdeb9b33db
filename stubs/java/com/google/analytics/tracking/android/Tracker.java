package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v2's Tracker: views and events are kept in memory, never sent.
 */
public class Tracker {

	public final List<String> hits = new ArrayList<String>();

	public void sendView(String screen) {
		hits.add(screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hits.add(action + ": " + label);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		sendEvent(category, action, label, value);
	}
}
