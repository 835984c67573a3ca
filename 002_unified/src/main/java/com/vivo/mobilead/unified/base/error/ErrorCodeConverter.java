package com.vivo.mobilead.unified.base.error;

/**
 * A third-party SDK's error code as the SDK's own code.
 */
public class ErrorCodeConverter {

    /**
     * CSJ's request timeout (23) is 402117; every other CSJ error means no ad (402114).
     */
    public static int convertCsjCode(int code) {
        return code == 23 ? 402117 : 402114;
    }
}
