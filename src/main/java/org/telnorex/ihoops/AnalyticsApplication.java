/*
 * Holds the app-wide analytics tracker, made lazily by a synchronized getter so that concurrent
 * first calls still share one instance.
 */
package org.telnorex.ihoops;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * The app's one analytics tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // The tracker is named by the package name and kept for as long as the application
            // object lives.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
