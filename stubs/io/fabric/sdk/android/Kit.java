/*
 * Stand-in for Fabric's Kit (Fabric is not served by any registry): what Fabric.with is handed.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
