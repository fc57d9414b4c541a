/*
 * Stand-in for Fabric's kit base class (io.fabric.sdk.android.Kit), not served by a public registry.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
