package com.vivo.mobilead.util;

/**
 * Whether a third-party ad SDK is present: its classes are on the app's class path at run time.
 */
public class AdSdkStatus {

    public static boolean isCsjAvailable() {
        return hasClass("com.bytedance.sdk.openadsdk.TTAdSdk");
    }

    public static boolean isGdtAvailable() {
        return hasClass("com.qq.e.comm.managers.GDTAdSdk");
    }

    public static boolean isKsAvailable() {
        return hasClass("com.kwad.sdk.api.KsAdSDK");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name, false, AdSdkStatus.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
