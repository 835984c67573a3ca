/*
 * Test listener that records each interstitial and media callback as a short string, so tests can
 * wait for events and assert their order.
 */
package com.vivo.mobilead.unified.interstitial;

import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what an interstitial tells the app: ready, cached, show, click, close, or the error code.
 */
class Events implements UnifiedVivoInterstitialAdListener, MediaListener {
    /**
     * A copy-on-write list lets tests poll it with waitFor without a concurrent-modification error
     * while callbacks append to it.
     */
    final List<String> list = new CopyOnWriteArrayList<>();

    public void onAdReady() { list.add("ready"); }
    public void onAdFailed(VivoAdError error) { list.add(String.valueOf(error.getCode())); }
    public void onAdClick() { list.add("click"); }
    public void onAdShow() { list.add("show"); }
    public void onAdClose() { list.add("close"); }
    public void onVideoCached() { list.add("cached"); }

    /**
     * True when every given name has been recorded at least once, whatever the order or the
     * repeats.
     */
    boolean has(String... events) {
        return list.containsAll(Arrays.asList(events));
    }
}
