/*
 * Compact exhibitor entry that ExhibitorFull uses for its related-exhibitor lists. It holds a
 * catalog code, a string id, the company name, merchandise and stand summaries as single strings,
 * location fields and a raw vip number.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class ExhibitorSmall {
    @SerializedName("codice_catalogo")
    private int codiceCatalogo;
    @SerializedName("id")
    private String id;
    /**
     * Like merchandiseList and standList, this field starts as "", so a missing key leaves an
     * empty string rather than null. That depends on Gson running the implicit no-argument
     * constructor, and an explicit JSON null still overwrites it.
     */
    @SerializedName("rag_soc")
    private String ragSoc = "";
    @SerializedName("communities")
    private String communities;
    @SerializedName("merchandise_list")
    private String merchandiseList = "";
    @SerializedName("stand_list")
    private String standList = "";
    @SerializedName("provincia")
    private String provincia;
    @SerializedName("stato")
    private String stato;
    @SerializedName("indirizzo")
    private String indirizzo;
    @SerializedName("citta")
    private String citta;
    @SerializedName("vip")
    private int vip;

    public int getCodiceCatalogo() {
        return codiceCatalogo;
    }

    public String getId() {
        return id;
    }

    public String getRagSoc() {
        return ragSoc;
    }

    public String getCommunities() {
        return communities;
    }

    public String getMerchandiseList() {
        return merchandiseList;
    }

    public String getStandList() {
        return standList;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getStato() {
        return stato;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCitta() {
        return citta;
    }

    public int getVip() {
        return vip;
    }

    /**
     * Same rule as ExhibitorFull.isVip: any positive vip gives true.
     */
    public boolean isVip() {
        return vip > 0;
    }
}
