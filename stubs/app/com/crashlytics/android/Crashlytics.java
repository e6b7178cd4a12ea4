// Stand-in for the crash-reporting kit (not served by any registry here): a kit that reports
// nothing anywhere.
package com.crashlytics.android;

/**
 * Declares none of the real kit's static methods, such as logException.
 */
public class Crashlytics {
}
