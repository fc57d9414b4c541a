/*
 * Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics), not served by a public
 * registry. A no-op kit: nothing is reported.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public static void setUserEmail(String email) {
	}
}
