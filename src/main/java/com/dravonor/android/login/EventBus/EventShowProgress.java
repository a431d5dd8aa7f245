package com.dravonor.android.login.EventBus;

/**
 * Shows (with a message string resource) or hides the login progress dialog.
 */
public class EventShowProgress {
    private final boolean mShow;
    private final int mMessage;

    public EventShowProgress(boolean show) {
        this(show, 0);
    }

    public EventShowProgress(boolean show, int message) {
        mShow = show;
        mMessage = message;
    }

    public boolean isShow() {
        return mShow;
    }

    public int getMessage() {
        return mMessage;
    }
}
