/*
 * Full exhibitor record as Gson reads it: catalog code, company and contact fields, then nested
 * lists of socials, pictures, videos, texts, merchandise, related exhibitors and stands. Both
 * related-exhibitor lists reuse the lighter ExhibitorSmall shape. Only preferito has a setter, so
 * every other value is fixed once parsed. Two helpers derive booleans from the raw data.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ExhibitorFull {
    @SerializedName("codice_catalogo")
    private int codiceCatalogo;
    @SerializedName("rag_soc")
    private String ragSoc;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("communities")
    private String communities;
    @SerializedName("logo_picture")
    private String logoPicture;
    @SerializedName("indirizzo")
    private String indirizzo;
    @SerializedName("citta")
    private String citta;
    @SerializedName("stato")
    private String stato;
    /**
     * Phone numbers arrive split into prefix and number strings, with one pair each for A, B and
     * fax. Nothing here joins them.
     */
    @SerializedName("prefisso_a")
    private String prefissoA;
    @SerializedName("telefono_a")
    private String telefonoA;
    @SerializedName("prefisso_b")
    private String prefissoB;
    @SerializedName("telefono_b")
    private String telefonoB;
    @SerializedName("prefisso_fax")
    private String prefissoFax;
    @SerializedName("fax")
    private String fax;
    @SerializedName("email")
    private String email;
    @SerializedName("www")
    private String www;
    @SerializedName("brands")
    private String brands;
    /**
     * Kept as the raw integer from JSON. isVip turns any positive value into true.
     */
    @SerializedName("vip")
    private int vip;
    /**
     * Stays false when the key is absent. setPreferito lets the app flip it after parsing without
     * touching other fields.
     */
    @SerializedName("preferito")
    private boolean preferito;
    @SerializedName("socials")
    private List<ExhibitorSocial> socials;
    /**
     * For pictures, videos, texts and merchandise the Java field names differ from the JSON keys,
     * so changing a key means editing the SerializedName, not the field.
     */
    @SerializedName("pictures")
    private List<ExhibitorPicture> exhibitorPictureList;
    @SerializedName("videos")
    private List<ExhibitorVideo> exhibitorVideoList;
    @SerializedName("texts")
    private List<ExhibitorText> text;
    @SerializedName("merchandise")
    private List<Merchandise> merchandiseFullList;
    /**
     * Both lists stay null when their keys are missing, while an empty JSON array gives an empty
     * list.
     */
    @SerializedName("rappresentati")
    private List<ExhibitorSmall> rappresentati;
    @SerializedName("rappresentanti")
    private List<ExhibitorSmall> rappresentanti;
    @SerializedName("stands")
    private List<Stand> stands;

    public int getCodiceCatalogo() {
        return codiceCatalogo;
    }

    public String getRagSoc() {
        return ragSoc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCommunities() {
        return communities;
    }

    public String getLogoPicture() {
        return logoPicture;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCitta() {
        return citta;
    }

    public String getStato() {
        return stato;
    }

    public String getPrefissoA() {
        return prefissoA;
    }

    public String getTelefonoA() {
        return telefonoA;
    }

    public String getPrefissoB() {
        return prefissoB;
    }

    public String getTelefonoB() {
        return telefonoB;
    }

    public String getPrefissoFax() {
        return prefissoFax;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getWww() {
        return www;
    }

    public String getBrands() {
        return brands;
    }

    public int getVip() {
        return vip;
    }

    public boolean isPreferito() {
        return preferito;
    }

    public void setPreferito(boolean preferito) {
        this.preferito = preferito;
    }

    public List<ExhibitorSocial> getSocials() {
        return socials;
    }

    public List<ExhibitorPicture> getExhibitorPictureList() {
        return exhibitorPictureList;
    }

    public List<ExhibitorVideo> getExhibitorVideoList() {
        return exhibitorVideoList;
    }

    public List<ExhibitorText> getText() {
        return text;
    }

    public List<Merchandise> getMerchandiseFullList() {
        return merchandiseFullList;
    }

    public List<ExhibitorSmall> getRappresentati() {
        return rappresentati;
    }

    public List<ExhibitorSmall> getRappresentanti() {
        return rappresentanti;
    }

    public List<Stand> getStands() {
        return stands;
    }

    /**
     * Any vip above zero counts: 1 and 3 both give true, while 0 and negative values give false.
     */
    public boolean isVip() {
        return vip > 0;
    }

    /**
     * Handles a null list, so a missing texts key and an empty array both give false. A true
     * result means getText() holds at least one element.
     */
    public boolean hasText() {
        return text != null && !text.isEmpty();
    }
}
