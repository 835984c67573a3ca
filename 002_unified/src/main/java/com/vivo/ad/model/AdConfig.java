/*
 * Holds two fixed display values that AdData fills from the answer's adConfig object.
 */
package com.vivo.ad.model;

/**
 * Per-ad display settings from the server.
 */
public class AdConfig {
    /**
     * When the key is missing, AdData sets this to true and topSlideDownDp to 0.
     */
    private final boolean topSlideDownToClick;
    private final int topSlideDownDp;

    public AdConfig(boolean topSlideDownToClick, int topSlideDownDp) {
        this.topSlideDownToClick = topSlideDownToClick;
        this.topSlideDownDp = topSlideDownDp;
    }

    public boolean isTopSlideDownToClick() {
        return topSlideDownToClick;
    }

    public int getTopSlideDownDp() {
        return topSlideDownDp;
    }
}
