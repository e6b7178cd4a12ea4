// Stand-in for the crash-reporting kit (not served by any registry here): a Kit that reports
// nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
