/*
 * Gson-mapped named group of pavilions; QuartiereMapFragment walks its padiglioni list to add one
 * entry per pavilion.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PavilionGroup {
    @SerializedName("nome")
    private String nome;
    @SerializedName("padiglioni")
    private List<Pavilion> padiglioni;

    public String getNome() {
        return nome;
    }

    public List<Pavilion> getPadiglioni() {
        return padiglioni;
    }
}
