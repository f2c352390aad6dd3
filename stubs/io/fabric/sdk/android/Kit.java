// Stand-in for Fabric's Kit, the type of the SDK parts (such as Crashlytics) handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
