// Stand-in for Crashlytics, Fabric's crash-reporting kit: there is no server to send reports to, so it
// reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
