/* Stand-in for the CSJ (Pangle) ad SDK's TTAdManager: creates TTAdNative loaders and issues bidding tokens. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class TTAdManager {
    private final Set<String> issued = Collections.synchronizedSet(new HashSet<>());

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(this, context);
    }

    /** A fresh token per call; null before a successful {@link TTAdSdk#init} or without a slot. */
    public String getBiddingToken(AdSlot adSlot) {
        if (!TTAdSdk.isInitSuccess() || adSlot == null) {
            return null;
        }
        String token = "csjbid-" + adSlot.getCodeId() + "-" + UUID.randomUUID();
        issued.add(token);
        return token;
    }

    boolean isIssued(String token) {
        return issued.contains(token);
    }
}
