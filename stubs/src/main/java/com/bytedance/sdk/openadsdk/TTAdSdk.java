/* Stand-in for the CSJ (Pangle) ad SDK's TTAdSdk entry point: init, init state and the ad manager. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean initSuccess;

    private TTAdSdk() {
    }

    /** Succeeds when a context and a config with a non-empty app id are given. */
    public static void init(Context context, TTAdConfig config) {
        initSuccess = context != null && config != null && config.getAppId() != null && !config.getAppId().isEmpty();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
