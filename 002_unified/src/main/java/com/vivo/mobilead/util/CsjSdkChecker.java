package com.vivo.mobilead.util;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashMap;

/**
 * The CSJ SDK as the app integrated it: whether it is ready, its ad manager and bidding tokens.
 */
public class CsjSdkChecker {

    public static boolean isReady() {
        return AdSdkStatus.isCsjAvailable() && TTAdSdk.isInitSuccess();
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    public static HashMap<String, String> getTokens(String positionId, int adKind) {
        return getTokens(new AdSlot.Builder().setCodeId(positionId).build(), adKind);
    }

    /**
     * Holds "csjToken" when the SDK gave a bidding token for the slot, else is empty.
     */
    public static HashMap<String, String> getTokens(AdSlot adSlot, int adKind) {
        HashMap<String, String> tokens = new HashMap<>();
        if (isReady()) {
            String token = getAdManager().getBiddingToken(adSlot);
            if (!TextUtils.isEmpty(token)) {
                tokens.put("csjToken", token);
            }
        }
        return tokens;
    }
}
