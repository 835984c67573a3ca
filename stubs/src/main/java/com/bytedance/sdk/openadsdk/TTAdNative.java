/* Stand-in for the CSJ (Pangle) ad SDK's TTAdNative loader (splash loading only). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdNative {
    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_NO_CODE_ID = 40006;
    static final int ERROR_BID_TOKEN = 40029;

    private final TTAdManager manager;
    private final Context context;

    TTAdNative(TTAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    /**
     * Loads a placeholder splash ad; every outcome arrives on the main looper. The load is local and
     * immediate, so timeoutMs never runs out.
     */
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeoutMs) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            CSJAdError error = null;
            if (!TTAdSdk.isInitSuccess() || context == null) {
                error = new CSJAdError(ERROR_NOT_INIT, "sdk not initialized");
            } else if (adSlot == null || adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                error = new CSJAdError(ERROR_NO_CODE_ID, "code id is empty");
            } else if (adSlot.getBidAdm() != null && !adSlot.getBidAdm().isEmpty() && !manager.isIssued(adSlot.getBidAdm())) {
                error = new CSJAdError(ERROR_BID_TOKEN, "bid token invalid");
            }
            if (error != null) {
                listener.onSplashLoadFail(error);
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context, adSlot.getCodeId());
            listener.onSplashLoadSuccess(ad);
            // Render success always follows load success at once, and onSplashRenderFail is never
            // called, whereas the real SDK reports a failed render through that callback.
            listener.onSplashRenderSuccess(ad);
        });
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
