/*
 * Pavilion code and name pair that Gson reads and that Android components can pass to each other
 * as a Parcelable. Its codice_padiglione key is the same key BeaconGeo reads its pavilion code
 * from.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class Pavilion implements Parcelable {
    @SerializedName("codice_padiglione")
    private String codicePadiglione;
    @SerializedName("nome_padiglione")
    private String nomePadiglione;

    public Pavilion() {
    }

    public String getCodicePadiglione() {
        return codicePadiglione;
    }

    public String getNomePadiglione() {
        return nomePadiglione;
    }

    /**
     * Reads the code, then the name, the order in which writeToParcel writes them. Both are
     * strings, so a mismatch would go unnoticed rather than throw.
     */
    protected Pavilion(Parcel in) {
        codicePadiglione = in.readString();
        nomePadiglione = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codicePadiglione);
        dest.writeString(nomePadiglione);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pavilion> CREATOR = new Creator<Pavilion>() {
        @Override
        public Pavilion createFromParcel(Parcel in) {
            return new Pavilion(in);
        }

        @Override
        public Pavilion[] newArray(int size) {
            return new Pavilion[size];
        }
    };
}
