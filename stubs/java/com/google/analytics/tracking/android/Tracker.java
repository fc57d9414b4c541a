/*
 * Stand-in for Google Analytics v3's tracker (com.google.analytics.tracking.android.Tracker), not served by
 * a public registry. A no-op: nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}
