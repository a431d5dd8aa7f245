/*
 * Country code and name pair that Gson fills from cod_nazione and nome_nazione and that moves
 * between Android components as a Parcelable through CREATOR.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class Nation implements Parcelable {
    @SerializedName("cod_nazione")
    private String codNazione;
    @SerializedName("nome_nazione")
    private String nomeNazione;

    public Nation() {
    }

    public String getCodNazione() {
        return codNazione;
    }

    public String getNomeNazione() {
        return nomeNazione;
    }

    /**
     * Both fields are strings, so the code must be read first and the name second, mirroring
     * writeToParcel. Swapping them would still compile and run but would exchange the two values.
     */
    protected Nation(Parcel in) {
        codNazione = in.readString();
        nomeNazione = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codNazione);
        dest.writeString(nomeNazione);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Nation> CREATOR = new Creator<Nation>() {
        @Override
        public Nation createFromParcel(Parcel in) {
            return new Nation(in);
        }

        @Override
        public Nation[] newArray(int size) {
            return new Nation[size];
        }
    };
}
