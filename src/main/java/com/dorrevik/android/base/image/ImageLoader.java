package com.dorrevik.android.base.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Loads images through the request queue, caches small bitmaps, and batches delivery to the main
 * thread. Its maps are not synchronized, so it is meant to be used on one thread.
 */
public final class ImageLoader {

    final HashMap<String, RequestTracker> inFlightRequests = new HashMap<String, RequestTracker>();
    final HashMap<String, RequestTracker> pendingDeliveries = new HashMap<String, RequestTracker>();
    private final BitmapCache bitmapCache;

    /**
     * 3 MiB budget given to the bitmap cache.
     */
    private static int maxCacheSize = 3 * 1024 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable dispatchTask;
    private final RequestQueue requestQueue;

    /**
     * 图片加载类的构造方法。
     * 
     * @param queue 用于提交图片加载的请求队列。
     */
    public ImageLoader(RequestQueue queue) {
        bitmapCache = new BitmapCache(maxCacheSize);
        requestQueue = queue;
    }

    /**
     * 加载指定url的图片。
     * 
     * @param requestUrl 请求的url。
     * @param defaultImage 默认的图片。
     * @param options 图片请求参数。
     * @param appendCacheKey 附加到缓存key的后缀。
     * @return ImageContainer。
     */
    private ImageContainer loadImage(String requestUrl, Bitmap defaultImage, ImageOptions options, String appendCacheKey) {
        return loadImageInternal(requestUrl, defaultImage, options, appendCacheKey, false);
    }

    /**
     * 加载指定url的图片。
     * 
     * @param requestUrl 请求的url。
     * @param defaultImage 默认的图片。
     * @param options 图片请求参数。
     * @param appendCacheKey 附加到缓存key的后缀。
     * @param async 异步标志，传给请求构造器。
     * @return ImageContainer。
     */
    private ImageContainer loadImageInternal(String requestUrl, Bitmap defaultImage,
        ImageOptions options, String appendCacheKey, boolean async) {
        // The final request cache key .
        String inflightCacheKey = buildCacheKey(requestUrl, 0, 0, appendCacheKey);

        options.setCacheKey(inflightCacheKey);
        RequestBuilder reqBuilder = new ImageRequestBuilder(requestUrl == null ? null : Uri.parse(requestUrl),
            options, async);
        return loadImageWithRequest(requestUrl, inflightCacheKey, defaultImage,
            reqBuilder, options);
    }

    /**
     * 加载指定url的图片。
     * 
     * @param requestUrl 请求的url。
     * @param defaultImage 默认的图片。
     * @param options 图片请求参数。
     * @param async 异步标志，传给请求构造器。
     * @return ImageContainer。
     */
    private ImageContainer loadImageNoKey(String requestUrl, Bitmap defaultImage,
        ImageOptions options, boolean async) {
        return loadImageInternal(requestUrl, defaultImage, options, null, async);
    }

    /**
     * 加载指定url的图片。
     * 
     * @param requestUrl 请求的url。
     * @param cacheKey 缓存到内存的唯一标示。
     * @param defaultImage 默认图片。
     * @param reqBuilder 网络请求。
     * @param options 网络请求参数。
     * @return ImageContainer。
     */
    private ImageContainer loadImageWithRequest(final String requestUrl, String cacheKey,
        Bitmap defaultImage, RequestBuilder reqBuilder, ImageOptions options) {
        final ImageContainer imageContainer;
        if (TextUtils.isEmpty(requestUrl)) {
            // An empty URL returns the default image at once, with no request.
            imageContainer = new ImageContainer(this, defaultImage, null, null, null);
        } else {
            Bitmap cachedBitmap = bitmapCache.get(cacheKey);
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                imageContainer = new ImageContainer(this, cachedBitmap,
                    requestUrl, null, null);
            } else {
                imageContainer = new ImageContainer(this, defaultImage, requestUrl,
                    cacheKey, options);
                // In-flight requests are keyed by URL, not by cache key, so the same URL requested
                // with a different suffix joins the existing request.
                final RequestTracker request = inFlightRequests.get(requestUrl);
                if (null != request) {
                    request.addContainer(imageContainer);
                } else {
                    Request networkRequest = reqBuilder.build();
                    requestQueue.add(networkRequest);
                    inFlightRequests.put(requestUrl,
                        new RequestTracker(this, networkRequest, imageContainer));
                }
            }
        }
        return imageContainer;
    }

    /**
     * 构造缓存的key值。
     * 
     * @param url 请求的url。
     * @param maxWidth 最大宽度。
     * @param maxHeight 最大高度。
     * @param cacheKeySuffix 以后缀作为key的一部分。
     * @return 缓存的key值。
     */
    private static String buildCacheKey(String url, int maxWidth, int maxHeight,
        String cacheKeySuffix) {
        StringBuilder sb = new StringBuilder();
        sb.append("#W").append(maxWidth).append("#H").append(maxHeight).append(url);
        if (null != cacheKeySuffix) {
            sb.append("#").append(cacheKeySuffix);
        }
        return sb.toString();
    }

    /**
     * 释放所有缓存。
     */
    public final void clearCache() {
        if (null != bitmapCache) {
            bitmapCache.clear();
        }
    }

    /**
     * 裁剪请求队列，并移除部分进行中的请求记录。
     * 
     * @param newMaxSize 没有请求对象或请求对象的大小小于该值的记录将被移除。
     */
    private void trimCache(int newMaxSize) {
        requestQueue.trim(newMaxSize);
        ArrayList<String> trashRequests = new ArrayList<String>();
        Set<String> requestKeys = inFlightRequests.keySet();
        for (String key : requestKeys) {
            RequestTracker requestTracker = inFlightRequests.get(key);
            // A tracker is dropped when it has no request or when its request is smaller than
            // newMaxSize; containers waiting on it then never get a delivery.
            if (requestTracker.request == null ||
                requestTracker.request.getSize() < newMaxSize) {
                trashRequests.add(key);
            }
        }
        for (String key : trashRequests) {
            inFlightRequests.remove(key);
        }
    }

    /**
     * 从缓存中删除一个图片。
     * 
     * @param requestUrl 图片的url。
     * @param maxWidth 缓存后的最大宽度。
     * @param maxHeight 缓存后的最大高度。
     */
    private void removeFromCache(String requestUrl, int maxWidth,
        int maxHeight) {
        String cacheKey = buildCacheKey(requestUrl, maxWidth,
            maxHeight, null);
        bitmapCache.remove(cacheKey);
    }

    /**
     * 删除url对应的request，并派发。
     * 
     * @param requestUrl 图片的url。
     */
    final void completeRequest(String requestUrl) {
        RequestTracker tracker = inFlightRequests.remove(requestUrl);
        if (tracker != null) {
            queueDelivery(requestUrl, tracker);
        }
    }

    /**
     * 延迟一断时间后派一组图片。
     * 
     * @param requestUrl 图片的url。
     * @param tracker 待派发的请求记录。
     */
    private void queueDelivery(String requestUrl, RequestTracker tracker) {
        pendingDeliveries.put(requestUrl, tracker);
        // Only one dispatch is scheduled at a time. Results arriving within the next 100 ms are
        // batched into the same run.
        if (dispatchTask == null) {
            dispatchTask = new ResponseDispatcher(this);
            mainHandler.postDelayed(dispatchTask, 100);
        }
    }

    /**
     * 加载图片完成时的处理事件，将不超过512000字节的图片加入缓存，并派发给等待的请求。
     * 
     * @param requestUrl The image url answer for the request.
     * @param cacheKey 缓存的key值。
     * @param response The bitmap response.
     */
    final void onBitmapLoaded(String requestUrl, String cacheKey, Bitmap response) {
        // A null bitmap returns early and leaves the tracker in flight; completeRequest is what
        // removes it without a bitmap.
        if (null == response) {
            return;
        }
        // Only bitmaps of at most 512000 bytes are cached, counted as height times row bytes; for
        // example 400 rows of 1280 bytes is exactly at the limit. Larger bitmaps are still
        // delivered.
        if (response.getHeight() * response.getRowBytes() <= 1024 * 500) {
            bitmapCache.put(cacheKey, response);
        }
        RequestTracker tracker = inFlightRequests.remove(requestUrl);
        if (null != tracker) {
            tracker.bitmap = response;
            queueDelivery(requestUrl, tracker);
        }
    }

    /**
     * 从缓存中删除url对应的图片。
     * 
     * @param requestUrl 图片的url。
     */
    private void removeCachedBitmapByUrl(String requestUrl) {
        String cacheKey = buildCacheKey(requestUrl, 0, 0, null);
        bitmapCache.remove(cacheKey);
    }

    /**
     * 从缓存中删除url对应的图片。
     * 
     * @param requestUrl 图片的url。
     */
    private void removeCachedBitmap(String requestUrl) {
        String cacheKey = buildCacheKey(requestUrl, 0, 0, null);
        bitmapCache.remove(cacheKey);
    }

    /**
     * 加载图片。
     * 
     * @param url 图片的url。
     * @param defaultImage 默认的bitmap。
     * @param options 加载图片的请求选项。
     * @return 返回ImageContainer。
     */
    public final ImageContainer loadImage(String url,
        Bitmap defaultImage, ImageOptions options) {
        return loadImageInternal(url, defaultImage, options, null, false);
    }

}
