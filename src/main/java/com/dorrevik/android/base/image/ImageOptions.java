package com.dorrevik.android.base.image;

/**
 * What a caller asks of ImageLoader.loadImage: the listener that gets the loaded image. The
 * loader sets the cache key.
 */
public class ImageOptions {
    final ImageContainer.Listener listener;
    /**
     * Null until the loader sets it.
     */
    String cacheKey;

    public ImageOptions(ImageContainer.Listener listener) {
        this.listener = listener;
    }

    void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
