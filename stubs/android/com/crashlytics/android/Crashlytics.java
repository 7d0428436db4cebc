/*
 * Stand-in for the Crashlytics kit, which is not served here: it reports no crash.
 */
package com.crashlytics.android;

public class Crashlytics {
}
