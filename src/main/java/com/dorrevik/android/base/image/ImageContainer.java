package com.dorrevik.android.base.image;

import android.graphics.Bitmap;

/**
 * One load of an image: the bitmap it holds (the default image until the load ends, null when it
 * failed) and the listener that hears the end.
 */
public class ImageContainer {

    public interface Listener {
        void onResponse(ImageContainer container);
    }

    public Bitmap bitmap;
    final Listener listener;
    final String requestUrl;
    final String cacheKey;

    ImageContainer(ImageLoader loader, Bitmap bitmap, String requestUrl, String cacheKey, ImageOptions options) {
        this.bitmap = bitmap;
        this.requestUrl = requestUrl;
        this.cacheKey = cacheKey;
        // With no options there is no listener, and nothing hears the end of the load.
        this.listener = options == null ? null : options.listener;
    }
}
