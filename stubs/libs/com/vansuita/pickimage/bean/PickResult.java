// Stand-in for com.vansuita.pickimage.bean.PickResult (PickImage 2.0.2, not served here): the picked image's file.
package com.vansuita.pickimage.bean;

public class PickResult {

    private final String mPath;

    public PickResult(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
