package com.dorrevik.android.base.image;

/**
 * Runs on the main looper. It delivers each finished tracker's bitmap to all of its containers,
 * then resets state so the next delivery schedules a new run.
 */
final class ResponseDispatcher implements Runnable {
    final ImageLoader loader;

    ResponseDispatcher(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        for (RequestTracker targetTracker : loader.pendingDeliveries.values()) {
            for (ImageContainer handlerQueue : targetTracker.containers) {
                handlerQueue.bitmap = targetTracker.bitmap;
                handlerQueue.listener.onResponse(handlerQueue);
            }
        }
        loader.pendingDeliveries.clear();
        // Cleared after the batch so that queueDelivery posts a fresh task.
        loader.dispatchTask = null;
    }
}
