/*
 * Stand-in for Fabric's start-up entry (io.fabric.sdk.android.Fabric), not served by a public registry.
 * A no-op: no kit is started and nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
