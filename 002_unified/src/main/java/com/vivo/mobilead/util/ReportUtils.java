package com.vivo.mobilead.util;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.model.event.AdEvent;

public class ReportUtils {

    /**
     * A click on an ad's widget: the area clicked, and the scene (the kind of view) it was in.
     */
    public static void reportClick(Context context, AdData adData, int scene, int clickArea) {
        AdEventReporter.reportAdEvent(adData, AdEvent.CLICK, String.valueOf(clickArea), String.valueOf(scene));
    }
}
