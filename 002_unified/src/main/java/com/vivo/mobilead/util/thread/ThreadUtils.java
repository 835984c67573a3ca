/*
 * Runs work on one shared cached thread pool, or posts it to the main looper.
 */
package com.vivo.mobilead.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker threads, and posting to the main thread.
 */
public class ThreadUtils {
    /**
     * The cached pool creates threads on demand and reuses idle ones, with no upper bound on
     * thread count.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static void runOnWorker(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        // A new Handler is made per call. The runnable is queued, so it runs later even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
