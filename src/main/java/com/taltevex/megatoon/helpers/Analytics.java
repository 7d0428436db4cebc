/*
 * Reports a screen view by setting the name on the tracker and then sending a hit; the name stays
 * set on the tracker for later hits too.
 */
package com.taltevex.megatoon.helpers;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the app's screen views through the analytics tracker.
 */
public class Analytics {
    private Tracker mTracker;

    public Analytics(Tracker tracker) {
        mTracker = tracker;
    }

    public void sendScreenView(String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
