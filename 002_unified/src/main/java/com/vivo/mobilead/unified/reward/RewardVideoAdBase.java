package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.base.AdPriceReporter;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.List;

/**
 * Base of the reward video ads: the app's listener and media listener, and the load flow routed
 * into the reward hooks: a server answer goes to prepareAds, a failure to onError and reportError.
 * The request id is read as token here; requestId is what the round's result hands back.
 */
public abstract class RewardVideoAdBase extends AdPriceReporter {
    protected UnifiedVivoRewardVideoAdListener listener;
    protected MediaListener mediaListener;

    public RewardVideoAdBase(Context context, AdParams adParams) {
        super(context, adParams);
    }

    @Override
    protected int getAdType() {
        return 5;
    }

    public void requestAd() {
        loadAds();
    }

    public void show(Activity activity) {
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @Override
    public void onLoadSuccess(List<AdData> ads, long bidTime) {
        prepareAds(ads, bidTime);
    }

    @Override
    public void onLoadFailed(AdError error) {
        super.onLoadFailed(error);
        onError(error);
    }

    protected void prepareAds(List<AdData> ads, long startTime) {
    }

    public void onError(AdError error) {
        reportError(error);
    }

    protected void reportError(AdError error) {
    }
}
