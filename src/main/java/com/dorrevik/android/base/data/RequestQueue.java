package com.dorrevik.android.base.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests one at a time on a worker thread and hands each result to its callback on the
 * main thread, since the callbacks touch views.
 */
public class RequestQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingDeque<Runnable> waiting = new LinkedBlockingDeque<Runnable>();
    /**
     * One thread and an unbounded deque: execute never rejects, and requests run in the order they
     * were added.
     */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, waiting);

    public void add(final Request request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = request.fetch();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is read when this runs, so a callback set after add
                            // still hears the result; a null one throws on the main thread.
                            request.callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops the requests that wait beyond the first maxSize; the dropped ones get no callback.
     */
    public void trim(int maxSize) {
        // The running request is not in the deque. With five waiting, trim(2) drops the three
        // added last.
        while (waiting.size() > maxSize) {
            waiting.pollLast();
        }
    }
}
