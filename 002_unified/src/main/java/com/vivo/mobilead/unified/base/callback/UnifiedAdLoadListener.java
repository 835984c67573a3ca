/*
 * Receives the outcome of an ad fetch: the loaded ads with their bid time, or the error.
 */
package com.vivo.mobilead.unified.base.callback;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;

import java.util.List;

public interface UnifiedAdLoadListener {
    void onAdLoaded(List<AdData> ads, long bidTime);

    void onAdFailed(AdError error);
}
