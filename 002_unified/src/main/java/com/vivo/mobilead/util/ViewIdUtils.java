/*
 * Delegates to View.generateViewId, which hands out ids that do not clash with resource ids.
 */
package com.vivo.mobilead.util;

import android.view.View;

public class ViewIdUtils {

    public static int generateId() {
        return View.generateViewId();
    }
}
