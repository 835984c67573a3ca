/*
 * Writes every message to the Android log under one tag, prefixing the caller's tag to the text as
 * "tag: msg".
 */
package com.vivo.mobilead.util;

import android.util.Log;

public class VADLog {
    private static final String TAG = "VivoAdSDK";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void print(Throwable t) {
        // Logs the throwable with its stack trace at error level under the fixed tag.
        Log.e(TAG, "error", t);
    }
}
