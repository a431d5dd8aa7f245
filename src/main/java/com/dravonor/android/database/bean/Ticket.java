/*
 * A ticket as Gson maps it from JSON: codice, sigla, tipo and intestatario strings, read-only
 * after parsing since the class has only getters.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class Ticket {
    @SerializedName("codice")
    private String codice;
    @SerializedName("sigla")
    private String sigla;
    @SerializedName("tipo")
    private String tipo;
    @SerializedName("intestatario")
    private String intestatario;

    public String getCodice() {
        return codice;
    }

    public String getSigla() {
        return sigla;
    }

    public String getTipo() {
        return tipo;
    }

    public String getIntestatario() {
        return intestatario;
    }
}
