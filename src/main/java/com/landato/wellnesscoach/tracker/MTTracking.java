/*
 * Sends a Google Analytics app-view hit: the path is set as the screen name ("&cd") on the shared
 * EasyTracker, sent as an app view and also printed to standard output.
 */
package com.landato.wellnesscoach.tracker;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class MTTracking {

	public static void trackView(Context context, String path) {
		String trackerString = "" + path;
		System.out.println("GA TRACKING : " + trackerString);
		Tracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.set("&cd", path);
		easyTracker.send(MapBuilder.createAppView().build());
	}
}
