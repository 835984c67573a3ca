package com.vivo.mobilead.util;

/**
 * Records which source's ad is shown: a show event with that source's name or token.
 */
public class AdShowTracker {

    public static void track(String source) {
        AdEventReporter.reportEvent("source_show", "source", source);
    }
}
