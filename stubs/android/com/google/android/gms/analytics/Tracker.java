/*
 * Stand-in for the Google Analytics tracker: each hit is written to the log under the tag
 * "Tracker" instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", hit.get("&t") + " " + screenName);
    }
}
