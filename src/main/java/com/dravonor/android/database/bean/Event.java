/*
 * Gson data holder for one event: ids, texts, start and end dates, place, category and tag
 * strings, and its list of EventChampion entries. Most fields stay fixed after parsing. Only
 * checked and champions have setters, so code holding an Event can flag it or replace its
 * champions after Gson builds it.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;
import java.util.Date;
import java.util.List;

/** Dates travel as ISO 8601 text (e.g. "2025-01-18T10:00:00+01:00"), which Gson's default Date adapter reads. */
public class Event {
    @SerializedName("codice_evento")
    private int codiceEvento;
    @SerializedName("tipo")
    private int tipo;
    @SerializedName("titolo")
    private String titolo;
    @SerializedName("testo")
    private String testo;
    @SerializedName("data_inizio")
    private Date dataInizio;
    @SerializedName("data_fine")
    private Date dataFine;
    @SerializedName("luogo")
    private String luogo;
    @SerializedName("categoria")
    private String categoria;
    @SerializedName("categoria_tag")
    private String categoriaTag;
    @SerializedName("tag")
    private String tag;
    @SerializedName("sigla")
    private String sigla;
    /**
     * Stays false when the JSON has no checked key, because Gson leaves the primitive at its zero
     * value.
     */
    @SerializedName("checked")
    private boolean checked;
    /**
     * Stays null, not empty, when the JSON omits champions, so check for null before iterating.
     */
    @SerializedName("champions")
    private List<EventChampion> champions;

    public int getCodiceEvento() {
        return codiceEvento;
    }

    public int getTipo() {
        return tipo;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getTesto() {
        return testo;
    }

    public Date getDataInizio() {
        return dataInizio;
    }

    public Date getDataFine() {
        return dataFine;
    }

    public String getLuogo() {
        return luogo;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getCategoriaTag() {
        return categoriaTag;
    }

    public String getTag() {
        return tag;
    }

    public String getSigla() {
        return sigla;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<EventChampion> getChampions() {
        return champions;
    }

    /**
     * Stores the given list reference as it is, without copying it.
     */
    public void setChampions(List<EventChampion> champions) {
        this.champions = champions;
    }
}
