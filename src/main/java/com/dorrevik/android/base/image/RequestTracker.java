package com.dorrevik.android.base.image;

import android.graphics.Bitmap;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.Request;

import java.util.ArrayList;

/**
 * One request in flight and the containers that wait on it. It hears the request's result: a
 * bitmap goes to ImageLoader.onBitmapLoaded, a failure to completeRequest.
 */
final class RequestTracker implements DataCallback {
    final ImageLoader loader;
    final Request request;
    /**
     * All containers here share one fetch of the same address and cache key.
     */
    final ArrayList<ImageContainer> containers = new ArrayList<ImageContainer>();
    Bitmap bitmap;
    private final String requestUrl;
    private final String cacheKey;

    RequestTracker(ImageLoader loader, Request request, ImageContainer container) {
        this.loader = loader;
        this.request = request;
        this.requestUrl = container.requestUrl;
        this.cacheKey = container.cacheKey;
        containers.add(container);
        // The queue calls back on the main thread, after ImageLoader has made this tracker.
        request.setCallback(this);
    }

    void addContainer(ImageContainer container) {
        containers.add(container);
    }

    @Override
    public void onSuccess(Object result) {
        // The cast holds for requests from ImageRequestBuilder, whose parse returns only a Bitmap.
        loader.onBitmapLoaded(requestUrl, cacheKey, (Bitmap) result);
    }

    @Override
    public void onFailure(Throwable e) {
        // The cause is dropped; the loader hears only the address.
        loader.completeRequest(requestUrl);
    }
}
