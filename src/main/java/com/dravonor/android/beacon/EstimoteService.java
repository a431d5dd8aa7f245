/*
 * Runs as a foreground service that ranges beacons and matches the nearest one in range against
 * the beacons stored in the database. The match is kept in a static field that any class can read
 * through getBeaconGeo. Each ranging result is compared with the previous match by UUID, major and
 * minor, and a state event is posted on the bus only when the match differs. onDestroy stops
 * ranging and removes the notification.
 */
package com.dravonor.android.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.estimote.coresdk.service.BeaconManager;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Beacon;
import com.dravonor.android.database.bean.BeaconGeo;
import com.dravonor.android.services.NotificationsHelper;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Ranges the fair's beacons while running (with a foreground notification) and keeps the user's
 * position: the BeaconGeo of the nearest stored Beacon in range, null when none is.
 */
public class EstimoteService extends Service {
    /**
     * Static, so it is shared across the process and readable without a running instance. Only the
     * ranging callback writes it.
     */
    private static Beacon sBeacon;
    private BeaconManager mBeaconManager;

    /**
     * The user's last known position, or null.
     */
    public static BeaconGeo getBeaconGeo() {
        return sBeacon == null ? null : sBeacon.getBeaconGeo();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationsHelper.createAndShowForegroundNotification(this, R.string.beacon_service_notification_title);
        mBeaconManager = new BeaconManager(this);
        mBeaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override
            public void onBeaconsDiscovered(List<BeaconManager.Beacon> beacons) {
                Beacon found = find(beacons);
                // The event carries only whether a position exists, so moving from one stored
                // beacon to another posts true again.
                if (!same(found, sBeacon)) {
                    sBeacon = found;
                    EventBus.getDefault().post(new MainActivity.EventImHereStateChanged(found != null));
                }
            }
        });
        mBeaconManager.startRanging();
    }

    /**
     * The ranged list comes nearest first: the first one that is stored gives the position.
     */
    private Beacon find(List<BeaconManager.Beacon> ranged) {
        // The stored list is read from the database on every ranging callback.
        List<Beacon> stored = DatabaseManager.getInstance(this).getBeacons();
        for (BeaconManager.Beacon r : ranged) {
            for (Beacon beacon : stored) {
                // UUIDs are compared case-insensitively, while major and minor must be equal.
                if (beacon.getUuid().equalsIgnoreCase(r.getProximityUUID()) && beacon.getMajor() == r.getMajor() && beacon.getMinor() == r.getMinor()) {
                    return beacon;
                }
            }
        }
        return null;
    }

    private static boolean same(Beacon a, Beacon b) {
        // Two nulls count as the same, so losing a position and staying out of range posts only
        // once.
        if (a == null || b == null) {
            return a == b;
        }
        return a.getUuid().equalsIgnoreCase(b.getUuid()) && a.getMajor() == b.getMajor() && a.getMinor() == b.getMinor();
    }

    @Override
    public void onDestroy() {
        mBeaconManager.stopRanging();
        NotificationsHelper.stopForeground(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
