/*
 * Merchandise entry that Gson reads from JSON and that Android components can pass to each other
 * as a Parcelable. It carries id, merc_id, father_merc_id and livello as plain ints plus a descriz
 * string. They are stored as given, and nothing here checks or links them.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class Merchandise implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("merc_id")
    private int mercId;
    @SerializedName("father_merc_id")
    private int fatherMercId;
    @SerializedName("livello")
    private int livello;
    @SerializedName("descriz")
    private String descriz;

    public Merchandise() {
    }

    public int getId() {
        return id;
    }

    public int getMercId() {
        return mercId;
    }

    public int getFatherMercId() {
        return fatherMercId;
    }

    public int getLivello() {
        return livello;
    }

    public String getDescriz() {
        return descriz;
    }

    /**
     * Reads the four ints and then the string in exactly the order writeToParcel writes them. All
     * four ints share one type, so a reordering here would not fail but would quietly swap values
     * such as id and mercId.
     */
    protected Merchandise(Parcel in) {
        id = in.readInt();
        mercId = in.readInt();
        fatherMercId = in.readInt();
        livello = in.readInt();
        descriz = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mercId);
        dest.writeInt(fatherMercId);
        dest.writeInt(livello);
        dest.writeString(descriz);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Merchandise> CREATOR = new Creator<Merchandise>() {
        @Override
        public Merchandise createFromParcel(Parcel in) {
            return new Merchandise(in);
        }

        @Override
        public Merchandise[] newArray(int size) {
            return new Merchandise[size];
        }
    };
}
