/*
 * The fields are fixed at construction, except showPriority. setShowPriority attaches it
 * afterwards and returns this, so it can be chained onto the constructor call.
 */
package com.vivo.ad.model;

/**
 * A load failure inside the SDK, with the ids of the ad it concerns where there is one.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;
    private final String requestId;
    private final String token;
    private final String adId;
    /**
     * Null until setShowPriority is called; it then holds the caller's array without a copy.
     */
    private int[] showPriority;

    /**
     * Any of the ids can be null. BaseAd passes null token and adId for failures of the whole
     * request.
     */
    public AdError(int errorCode, String errorMsg, String requestId, String token, String adId) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.requestId = requestId;
        this.token = token;
        this.adId = adId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getToken() {
        return token;
    }

    public String getADID() {
        return adId;
    }

    public int[] getShowPriority() {
        return showPriority;
    }

    public AdError setShowPriority(int[] showPriority) {
        this.showPriority = showPriority;
        return this;
    }
}
