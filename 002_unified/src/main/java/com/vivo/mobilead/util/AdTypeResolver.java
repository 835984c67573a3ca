/*
 * Returns the source type stored on the ad data. There is no null check.
 */
package com.vivo.mobilead.util;

import com.vivo.ad.model.AdData;

public class AdTypeResolver {

    public static int getSourceType(AdData adData) {
        return adData.getSourceType();
    }
}
