/*
 * Runnable that the loader posts to the main thread: it gives each pending tracker's bitmap to all
 * of that tracker's containers and calls their listeners, then empties the pending map.
 */
package com.dorrevik.android.base.image;

final class ResponseDispatcher implements Runnable {
    final ImageLoader loader;

    ResponseDispatcher(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        for (RequestTracker tracker : loader.pendingDeliveries.values()) {
            for (ImageContainer container : tracker.containers) {
                container.bitmap = tracker.bitmap;
                container.listener.onResponse(container);
            }
        }
        loader.pendingDeliveries.clear();
        // Clearing this lets the next queued delivery post a new dispatcher instead of joining
        // this run, which has finished.
        loader.dispatchTask = null;
    }
}
