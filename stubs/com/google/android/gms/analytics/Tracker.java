// Stand-in for Google Play services' analytics Tracker: records and logs hits locally
// instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized String getScreenName() {
        return mScreenName;
    }

    /** Records a copy of the hit, with the current screen name under "screen", and logs it. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new LinkedHashMap<>(hit);
        copy.put("screen", mScreenName);
        mHits.add(copy);
        Log.d(TAG, copy.toString());
    }

    /** Returns the hits sent so far, oldest first, as an unmodifiable snapshot. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(mHits));
    }
}
