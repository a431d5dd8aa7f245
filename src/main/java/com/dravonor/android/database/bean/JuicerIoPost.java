/*
 * Gson data holder for one post: its post_url link, an image string, the message text and
 * poster_name, each mapped from a snake_case JSON key and read-only once parsed.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class JuicerIoPost {
    @SerializedName("post_url")
    private String postUrl;
    @SerializedName("image")
    private String image;
    @SerializedName("message")
    private String message;
    @SerializedName("poster_name")
    private String posterName;

    public String getPostUrl() {
        return postUrl;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getPosterName() {
        return posterName;
    }
}
