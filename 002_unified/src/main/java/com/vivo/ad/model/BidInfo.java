package com.vivo.ad.model;

/**
 * A third-party source's bid: the token its SDK loads the ad with.
 */
public class BidInfo {
    private final String bidToken;

    public BidInfo(String bidToken) {
        this.bidToken = bidToken;
    }

    public String getBidToken() {
        return bidToken;
    }
}
