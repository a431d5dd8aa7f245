/*
 * Gson data holder with a filter name, the name_res and icon_res strings kept as raw text, and a
 * list of community strings that stays null when the key is missing.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Fair {
    @SerializedName("filter_name")
    private String filterName;
    @SerializedName("name_res")
    private String nameRes;
    @SerializedName("icon_res")
    private String iconRes;
    @SerializedName("community_list")
    private List<String> communityList;

    public String getFilterName() {
        return filterName;
    }

    public String getNameRes() {
        return nameRes;
    }

    public String getIconRes() {
        return iconRes;
    }

    public List<String> getCommunityList() {
        return communityList;
    }
}
