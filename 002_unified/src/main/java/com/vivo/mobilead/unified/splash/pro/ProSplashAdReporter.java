package com.vivo.mobilead.unified.splash.pro;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.util.AdEventReporter;

/**
 * Sends a pro splash ad's events to the ad server, with the ad and the app's source append.
 */
public class ProSplashAdReporter {
    private AdData adData;
    private String sourceAppend;

    public void setAdData(AdData adData, String sourceAppend) {
        this.adData = adData;
        this.sourceAppend = sourceAppend;
    }

    void report(String action) {
        AdEventReporter.reportEvent("pro_splash", "action", action, "adId", adData == null ? null : adData.getAdId(),
                "token", adData == null ? null : adData.getToken(), "sourceAppend", sourceAppend);
    }
}
