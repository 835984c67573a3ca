package com.vivo.mobilead.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Delayed runs on the main looper, used for the aggregation timeouts.
 */
public class AdReportSender {
    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }

    /**
     * Runs the runnable now, on the caller's thread, and cancels its pending delayed run.
     */
    public static void send(Runnable runnable) {
        removeCallbacks(runnable);
        runnable.run();
    }
}
