/*
 * Each AdData is built once from one element of the server's ads array and tagged with the request
 * id of the load that fetched it. After that, the fields are only read, through getters.
 */
package com.vivo.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad as the ad server answers it: a VIVO ad with its material, or a third-party source's
 * bidding entry (then bidInfo holds the source's bid token).
 */
public class AdData {
    private String adId;
    private String token;
    private int price;
    private String priceLevel;
    private int[] showPriority;
    private String materialId;
    private int adType;
    private int sourceType;
    private int style;
    private String title;
    private String description;
    private String imageUrl;
    private String requestId;
    private int code;
    private BidInfo bidInfo;
    private VideoInfo video;
    private AdConfig adConfig;

    public AdData(JSONObject json, String requestId) {
        this.requestId = requestId;
        // For missing keys, optString gives empty text and optInt gives 0. Only imageUrl, and
        // videoUrl below, fall back to null.
        adId = json.optString("adId");
        token = json.optString("token");
        price = json.optInt("price");
        priceLevel = json.optString("priceLevel");
        materialId = json.optString("materialId");
        adType = json.optInt("adType");
        sourceType = json.optInt("sourceType");
        style = json.optInt("style");
        title = json.optString("title");
        description = json.optString("description");
        imageUrl = json.optString("imageUrl", null);
        // showPriority stays null when the key is absent or is not an array. A non-numeric element
        // becomes 0, so [3,"a"] gives {3, 0}.
        JSONArray priority = json.optJSONArray("showPriority");
        if (priority != null) {
            showPriority = new int[priority.length()];
            for (int i = 0; i < priority.length(); i++) {
                showPriority[i] = priority.optInt(i);
            }
        }
        // bidInfo is set only when the entry carries a bidInfo object. Its token falls back to
        // empty text.
        JSONObject bid = json.optJSONObject("bidInfo");
        if (bid != null) {
            bidInfo = new BidInfo(bid.optString("bidToken"));
        }
        // video exists only when a video object is present, and its url can still be null.
        JSONObject videoJson = json.optJSONObject("video");
        if (videoJson != null) {
            video = new VideoInfo(videoJson.optString("videoUrl", null));
        }
        JSONObject config = json.optJSONObject("adConfig");
        if (config != null) {
            adConfig = new AdConfig(config.optBoolean("topSlideDownToClick", true), config.optInt("topSlideDownDp"));
        }
    }

    public String getAdId() {
        return adId;
    }

    public String getToken() {
        return token;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    /**
     * Returns the stored array itself, so a change made by the caller changes this ad's priorities
     * too.
     */
    public int[] getShowPriority() {
        return showPriority;
    }

    public String getMaterialId() {
        return materialId;
    }

    public int getAdType() {
        return adType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * This is the id passed in by the caller, not a value read from the entry's JSON.
     */
    public String getRequestId() {
        return requestId;
    }

    public int getCode() {
        return code;
    }

    public BidInfo getBidInfo() {
        return bidInfo;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }
}
