/*
 * Gson data holder for one entry in ExhibitorFull's socials list, pairing a tipo string with a
 * url.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class ExhibitorSocial {
    @SerializedName("tipo")
    private String tipo;
    @SerializedName("url")
    private String url;

    public String getTipo() {
        return tipo;
    }

    public String getUrl() {
        return url;
    }
}
