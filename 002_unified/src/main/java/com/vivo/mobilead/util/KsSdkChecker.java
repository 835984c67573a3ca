package com.vivo.mobilead.util;

import java.util.HashMap;

/**
 * The KS SDK is not part of this build: it is never ready and gives no bidding token.
 */
public class KsSdkChecker {

    public static boolean isReady() {
        return false;
    }

    public static HashMap<String, String> getTokens(String positionId) {
        return new HashMap<>();
    }
}
