/*
 * One entry of ExhibitorFull's texts list: a testo string tagged with its sigla_lingua value, both
 * read-only after Gson parses them.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class ExhibitorText {
    @SerializedName("sigla_lingua")
    private String siglaLingua;
    @SerializedName("testo")
    private String testo;

    public String getSiglaLingua() {
        return siglaLingua;
    }

    public String getTesto() {
        return testo;
    }
}
