package com.vivo.mobilead.unified.base.view.reward;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.model.BackUrlInfo;

/**
 * Builds the full-screen video view for an ad, or gives null when the ad cannot be played (no ad,
 * or no video).
 */
public class RewardVideoAdViewFactory {

    public static RewardVideoAdView create(Context context, AdData adData, BackUrlInfo backUrlInfo, String sourceAppend,
                                           int adKind, int orientation, String extra, boolean muted) {
        if (adData == null || adData.getVideo() == null || TextUtils.isEmpty(adData.getVideo().getVideoUrl())) {
            return null;
        }
        return new RewardVideoAdView(context, adData, muted);
    }
}
