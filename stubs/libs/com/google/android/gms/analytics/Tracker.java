// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics): send logs the hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * Only logs the hit here, whereas the real Tracker queues it for dispatch to Google Analytics.
     */
    public void send(Map<String, String> params) {
        Log.i("Tracker", mTrackingId + " " + params);
    }
}
