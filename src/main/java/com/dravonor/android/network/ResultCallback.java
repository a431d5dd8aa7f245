package com.dravonor.android.network;

/**
 * Result of a ViOroNetworkManager call, delivered on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * @param errorCode -999 when the server cannot be reached, else the HTTP status.
     */
    void onError(int errorCode);
}
