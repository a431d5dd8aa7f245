/*
 * Beacon position that Gson fills from JSON and that Android components can pass to each other as
 * a Parcelable. writeToParcel writes the pavilion code, then x, then y. The Parcel constructor
 * reads them back in the same order, so CREATOR rebuilds an equal copy.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class BeaconGeo implements Parcelable {
    @SerializedName("codice_padiglione")
    private String codicePadiglione;
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;

    public BeaconGeo() {
    }

    public String getCodicePadiglione() {
        return codicePadiglione;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Reads must follow writeToParcel's order exactly, because swapping x and y here would quietly
     * transpose the position.
     */
    protected BeaconGeo(Parcel in) {
        codicePadiglione = in.readString();
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codicePadiglione);
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeaconGeo> CREATOR = new Creator<BeaconGeo>() {
        @Override
        public BeaconGeo createFromParcel(Parcel in) {
            return new BeaconGeo(in);
        }

        @Override
        public BeaconGeo[] newArray(int size) {
            return new BeaconGeo[size];
        }
    };
}
