package com.vivo.mobilead.cachelistener;

/**
 * Why a video could not be cached: the HTTP status (-1 without one) and the failure.
 */
public class CacheError {
    public final int errorCode;
    public final String errorMsg;

    public CacheError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
