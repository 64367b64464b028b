package com.dorrevik.android.base.image;

import com.dorrevik.android.base.data.Request;

/**
 * Makes the request that loads an image.
 */
interface RequestBuilder {
    /**
     * The request's callback is left for RequestTracker to set.
     */
    Request build();
}
