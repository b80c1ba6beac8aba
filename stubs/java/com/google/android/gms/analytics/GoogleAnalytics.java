/*
 * Stand-in for the analytics service (play-services-analytics-impl is not served): it hands out
 * Trackers that log their hits. Only the members the game calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
