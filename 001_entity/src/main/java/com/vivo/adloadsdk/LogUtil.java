/*
 * Sends an error message and its throwable to Android's error log.
 */
package com.vivo.adloadsdk;

import android.util.Log;

public class LogUtil {

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
