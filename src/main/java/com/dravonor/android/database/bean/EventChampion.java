/*
 * Gson data holder for one champion listed under an Event: a numeric id, a name, a description and
 * a foto string, none of which change after parsing.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class EventChampion {
    @SerializedName("id")
    private int id;
    @SerializedName("nome")
    private String nome;
    @SerializedName("descrizione")
    private String descrizione;
    @SerializedName("foto")
    private String foto;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getFoto() {
        return foto;
    }
}
