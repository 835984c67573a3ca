package com.vivo.ad.model;

/**
 * A third-party source's bid: the token its SDK loads the ad with, and the price.
 */
public class BidInfo {
    private final String bidToken;
    private final int price;

    public BidInfo(String bidToken, int price) {
        this.bidToken = bidToken;
        this.price = price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public int getPrice() {
        return price;
    }
}
