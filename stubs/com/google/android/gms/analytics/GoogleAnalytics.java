// Stand-in for Google Play services' GoogleAnalytics: hands out trackers that record hits
// locally instead of sending them to Google's servers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /** Returns the single instance for this process; the context is not used. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Returns a new tracker; the tracking id is not used. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
