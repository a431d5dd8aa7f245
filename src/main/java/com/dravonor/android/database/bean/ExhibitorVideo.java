/*
 * One entry of ExhibitorFull's videos list, holding a provider string and a url, both set only by
 * Gson.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class ExhibitorVideo {
    @SerializedName("provider")
    private String provider;
    @SerializedName("url")
    private String url;

    public String getProvider() {
        return provider;
    }

    public String getUrl() {
        return url;
    }
}
