/*
 * Gson data holder for one info entry with an id, a section, a title, body text and a menu_url
 * string, all read-only after parsing.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class Info {
    @SerializedName("id")
    private int id;
    /**
     * The JSON key is tipo, but the field and getter are named type, so search for tipo when
     * matching server data.
     */
    @SerializedName("tipo")
    private int type;
    @SerializedName("sezione")
    private String sezione;
    @SerializedName("titolo")
    private String titolo;
    @SerializedName("testo")
    private String testo;
    @SerializedName("menu_url")
    private String menuUrl;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getSezione() {
        return sezione;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getTesto() {
        return testo;
    }

    public String getMenuUrl() {
        return menuUrl;
    }
}
