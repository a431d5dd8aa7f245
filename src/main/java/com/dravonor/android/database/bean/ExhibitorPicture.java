/*
 * A single picture URL that Gson fills from the url key and that can move between Android
 * components as a Parcelable through CREATOR.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class ExhibitorPicture implements Parcelable {
    @SerializedName("url")
    private String url;

    public ExhibitorPicture() {
    }

    public String getUrl() {
        return url;
    }

    /**
     * Restores the one string that writeToParcel wrote. A null url survives the round trip,
     * because Parcel strings may be null.
     */
    protected ExhibitorPicture(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExhibitorPicture> CREATOR = new Creator<ExhibitorPicture>() {
        @Override
        public ExhibitorPicture createFromParcel(Parcel in) {
            return new ExhibitorPicture(in);
        }

        @Override
        public ExhibitorPicture[] newArray(int size) {
            return new ExhibitorPicture[size];
        }
    };
}
