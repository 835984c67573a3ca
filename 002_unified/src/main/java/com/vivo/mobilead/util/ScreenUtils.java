/*
 * Reads the screen size from the system display metrics and checks landscape from the context's
 * configuration.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ScreenUtils {

    public static int getScreenWidth() {
        // Resources.getSystem() gives the system display metrics, independent of the context
        // passed elsewhere.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
