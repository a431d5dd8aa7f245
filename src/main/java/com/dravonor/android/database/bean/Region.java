/*
 * Wraps one region name, filled by Gson from the key "regione" and passed between Android
 * components as a Parcelable holding that single string.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class Region implements Parcelable {
    @SerializedName("regione")
    private String regione;

    public Region() {
    }

    public String getRegione() {
        return regione;
    }

    /**
     * Restores the single string writeToParcel wrote; a null regione survives the round trip
     * because Parcel strings may be null.
     */
    protected Region(Parcel in) {
        regione = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regione);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
