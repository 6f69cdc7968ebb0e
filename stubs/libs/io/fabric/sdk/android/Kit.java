/*
 * Stand-in for Fabric's Kit (crash reporting is an outside service, not rebuilt here): only what the app calls.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
