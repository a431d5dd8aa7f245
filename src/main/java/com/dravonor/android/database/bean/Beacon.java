/*
 * Gson data holder for one beacon: uuid, major and minor identify it, and the nested BeaconGeo,
 * read from the beacon_geo key, carries its pavilion code and x and y position.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class Beacon {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("major")
    private int major;
    @SerializedName("minor")
    private int minor;
    @SerializedName("beacon_geo")
    private BeaconGeo beaconGeo;

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public BeaconGeo getBeaconGeo() {
        return beaconGeo;
    }
}
