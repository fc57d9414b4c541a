/*
 * Stand-in for Google Analytics v3's hit builder (com.google.analytics.tracking.android.MapBuilder), not
 * served by a public registry. Builds the parameter map of a hit, which the no-op Tracker drops.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> params = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.params.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(params);
	}
}
