// Stand-in for the Estimote beacon SDK's BeaconManager (com.estimote.coresdk), which no registry
// serves. A plain device stand-in: it has no radio and finds no beacon by itself; it reports to
// every ranging manager the beacons that a caller hands it through report().
package com.estimote.coresdk.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
    private static final List<BeaconManager> sRanging = new ArrayList<>();
    private BeaconRangingListener mListener;

    public BeaconManager(Context context) {
    }

    public void setRangingListener(BeaconRangingListener listener) {
        mListener = listener;
    }

    public void startRanging() {
        sRanging.add(this);
    }

    public void stopRanging() {
        sRanging.remove(this);
    }

    /**
     * The beacons now in range (an empty list: none), delivered on the calling thread.
     */
    public static void report(List<Beacon> beacons) {
        for (BeaconManager manager : new ArrayList<>(sRanging)) {
            manager.mListener.onBeaconsDiscovered(beacons);
        }
    }

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(List<Beacon> beacons);
    }

    public static class Beacon {
        private final String mProximityUuid;
        private final int mMajor;
        private final int mMinor;

        public Beacon(String proximityUuid, int major, int minor) {
            mProximityUuid = proximityUuid;
            mMajor = major;
            mMinor = minor;
        }

        public String getProximityUUID() {
            return mProximityUuid;
        }

        public int getMajor() {
            return mMajor;
        }

        public int getMinor() {
            return mMinor;
        }
    }
}
