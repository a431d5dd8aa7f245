/*
 * At process start, starts the Facebook and Firebase SDKs and subscribes to notification topics.
 * Also offers the two analytics trackers and a check of whether the current time falls within the
 * fair's dates.
 */
package com.dravonor.android;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravonor.android.services.NotificationsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ViOroApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The id is set before sdkInitialize so that it is in place when initialization runs.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        NotificationsHelper.subscribeTopics();
    }

    /**
     * One tracker for the whole app, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // Synchronized so that two threads cannot both see null and build two trackers.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return mTracker;
    }

    public FirebaseAnalytics getFirebaseTracker() {
        return FirebaseAnalytics.getInstance(this);
    }

    /**
     * Now lies between the fair's start and end (settings fair_start_date, fair_end_date).
     */
    public static boolean isInFairPeriod(Context context) {
        // Locale.US keeps parsing independent of the device language. The times are read in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        try {
            // Both ends are inclusive and precise to the minute, so a time equal to the end still
            // counts.
            return now >= format.parse(context.getString(R.string.fair_start_date)).getTime()
                    && now <= format.parse(context.getString(R.string.fair_end_date)).getTime();
        } catch (ParseException e) {
            // A malformed date in either setting makes the answer false rather than throwing.
            return false;
        }
    }
}
