package com.dorrevik.android.base.data;

/**
 * Hears how a Request ended; RequestQueue calls it on the main thread.
 */
public interface DataCallback {
    /**
     * @param result the reply as the request parses it (a ResTO for the server's replies).
     */
    void onSuccess(Object result);

    /**
     * The request got no reply it could read.
     */
    void onFailure(Throwable e);
}
