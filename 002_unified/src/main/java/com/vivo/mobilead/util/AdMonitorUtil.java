package com.vivo.mobilead.util;

import com.vivo.ad.model.AdData;

/**
 * The monitor events of an ad's click and show, sent to the ad server; nothing without the ad.
 */
public class AdMonitorUtil {

    public static void trackClick(AdData adData) {
        track("click", adData);
    }

    public static void trackShow(AdData adData) {
        track("show", adData);
    }

    private static void track(String action, AdData adData) {
        if (adData != null) {
            AdEventReporter.reportEvent("monitor", "action", action, "adId", adData.getAdId(),
                    "token", adData.getToken(), "materialId", adData.getMaterialId());
        }
    }
}
