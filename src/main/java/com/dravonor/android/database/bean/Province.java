/*
 * Holds a province's sigla and provincia, filled by Gson from the JSON keys of the same names and
 * carried between Android components as a Parcelable.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class Province implements Parcelable {
    @SerializedName("sigla")
    private String sigla;
    @SerializedName("provincia")
    private String provincia;

    public Province() {
    }

    public String getSigla() {
        return sigla;
    }

    public String getProvincia() {
        return provincia;
    }

    /**
     * Reads the two strings in the order writeToParcel writes them, sigla then provincia; changing
     * one order without the other swaps the fields.
     */
    protected Province(Parcel in) {
        sigla = in.readString();
        provincia = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sigla);
        dest.writeString(provincia);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel in) {
            return new Province(in);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
