/*
 * A stand with its pavilion's code and name, filled by Gson from four snake_case JSON keys and
 * sent between Android components as a Parcelable. The parcel holds the four strings in one fixed
 * order that the Parcel constructor and writeToParcel share.
 */
package com.dravonor.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class Stand implements Parcelable {
    @SerializedName("codice_padiglione")
    private String codicePadiglione;
    @SerializedName("nome_padiglione")
    private String nomePadiglione;
    @SerializedName("codice_stand")
    private String codiceStand;
    @SerializedName("nome_stand")
    private String nomeStand;

    public Stand() {
    }

    public String getCodicePadiglione() {
        return codicePadiglione;
    }

    public String getNomePadiglione() {
        return nomePadiglione;
    }

    public String getCodiceStand() {
        return codiceStand;
    }

    public String getNomeStand() {
        return nomeStand;
    }

    /**
     * Reads pavilion code, pavilion name, stand code, stand name, matching writeToParcel; a field
     * added to one must be added at the same position in the other.
     */
    protected Stand(Parcel in) {
        codicePadiglione = in.readString();
        nomePadiglione = in.readString();
        codiceStand = in.readString();
        nomeStand = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codicePadiglione);
        dest.writeString(nomePadiglione);
        dest.writeString(codiceStand);
        dest.writeString(nomeStand);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single Stands and Stand arrays from a parcel, for example when stands
     * are read back out of an Intent or Bundle.
     */
    public static final Creator<Stand> CREATOR = new Creator<Stand>() {
        @Override
        public Stand createFromParcel(Parcel in) {
            return new Stand(in);
        }

        @Override
        public Stand[] newArray(int size) {
            return new Stand[size];
        }
    };
}
