package com.dravonor.android.network;

import com.dravonor.android.database.bean.JuicerIoPost;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** An answer of the social feed: {"posts": {"items": [...], "limit": n, "current_page": p}}. */
public class JuicerIoResult {
    @SerializedName("posts")
    private JuicerPosts posts;

    public JuicerPosts getPosts() {
        return posts;
    }

    /** One page of posts. */
    public static class JuicerPosts {
        @SerializedName("items")
        private List<JuicerIoPost> posts;
        @SerializedName("limit")
        private int limitValue;
        @SerializedName("current_page")
        private int currentPage;

        public List<JuicerIoPost> getPosts() {
            return posts;
        }

        /** The page size: a shorter page is the last one. */
        public int getLimitValue() {
            return limitValue;
        }

        /** 1-based. */
        public int getCurrentPage() {
            return currentPage;
        }
    }
}
