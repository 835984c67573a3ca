/*
 * Mutable holder filled through chained setters, each returning this. setPlatform and setAdSource
 * both write sourceType, setCode writes errorCode, and setMessage writes errorMsg. adId,
 * materialId and requestId are stored but have no getter here. Fields never set keep Java
 * defaults: 0, false or null.
 */
package com.vivo.mobilead.util;

/**
 * One source's load result as it reports it to the aggregator: the source type, success or the
 * error, and for the VIVO source the ad's id, token, price and the server's preferred source
 * order (showPriority).
 */
public class SplashReportBuilder {
    private int sourceType;
    private boolean success;
    private String adId;
    private String token;
    /**
     * Stored by reference, not copied, so later changes to the caller's array show through
     * getPreferredTypes.
     */
    private int[] showPriority;
    private int price;
    private int errorCode;
    private String errorMsg;
    private String materialId;
    private String requestId;

    public SplashReportBuilder setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    /**
     * Alias of setSourceType; it writes the same field.
     */
    public SplashReportBuilder setPlatform(int sourceType) {
        return setSourceType(sourceType);
    }

    public SplashReportBuilder setAdSource(int sourceType) {
        return setSourceType(sourceType);
    }

    public SplashReportBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public SplashReportBuilder setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public SplashReportBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public SplashReportBuilder setShowPriority(int[] showPriority) {
        this.showPriority = showPriority;
        return this;
    }

    public SplashReportBuilder setPrice(int price) {
        this.price = price;
        return this;
    }

    public SplashReportBuilder setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    /**
     * Alias of setErrorCode.
     */
    public SplashReportBuilder setCode(int errorCode) {
        return setErrorCode(errorCode);
    }

    public SplashReportBuilder setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    /**
     * Alias of setErrorMsg.
     */
    public SplashReportBuilder setMessage(String errorMsg) {
        return setErrorMsg(errorMsg);
    }

    public SplashReportBuilder setMaterialId(String materialId) {
        this.materialId = materialId;
        return this;
    }

    public SplashReportBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the stored showPriority array itself, or null if it was never set.
     */
    public int[] getPreferredTypes() {
        return showPriority;
    }

    /**
     * 0 when no price was set, for example for a failed source.
     */
    public int getPrice() {
        return price;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
