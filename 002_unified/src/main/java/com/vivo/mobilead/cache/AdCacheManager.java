/*
 * A process-wide instance keeps one Entry per request id in a synchronized map. put stores an ad
 * together with both listeners, each getter reads one field of the entry, and remove drops it.
 * Entries stay until remove is called for their id.
 */
package com.vivo.mobilead.cache;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands an ad and its app listeners, by request id, to the activity that shows it.
 */
public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();
    private final Map<String, Entry> entries = Collections.synchronizedMap(new HashMap<String, Entry>());

    /**
     * Bundles the three values so that one lookup or one removal covers all of them together.
     */
    private static class Entry {
        AdData adData;
        UnifiedVivoInterstitialAdListener interstitialListener;
        MediaListener mediaListener;
    }

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public void put(String requestId, AdData adData, UnifiedVivoInterstitialAdListener listener,
                    MediaListener mediaListener) {
        Entry entry = new Entry();
        entry.adData = adData;
        entry.interstitialListener = listener;
        entry.mediaListener = mediaListener;
        // A second put with the same request id replaces the earlier entry whole, listeners
        // included.
        entries.put(requestId, entry);
    }

    /**
     * Returns null both for an unknown request id and for an entry stored with a null ad; the
     * listener getters behave the same way.
     */
    public AdData getAdItemData(String requestId) {
        Entry entry = entries.get(requestId);
        return entry == null ? null : entry.adData;
    }

    public UnifiedVivoInterstitialAdListener getInterstitialListener(String requestId) {
        Entry entry = entries.get(requestId);
        return entry == null ? null : entry.interstitialListener;
    }

    public MediaListener getMediaListener(String requestId) {
        Entry entry = entries.get(requestId);
        return entry == null ? null : entry.mediaListener;
    }

    public void remove(String requestId) {
        entries.remove(requestId);
    }
}
