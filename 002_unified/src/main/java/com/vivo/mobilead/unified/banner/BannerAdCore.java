package com.vivo.mobilead.unified.banner;

import android.app.Activity;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.base.AdPriceReporter;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.List;

/**
 * Base of every banner ad: the loaders (BannerAdLoader, MultiSourceBannerAd) and the single
 * sources. A source that loads itself goes loadAds -> fetchAds -> onLoadSuccess -> prepareAd on
 * its first ad, which ends in reportSuccess or reportFailure; a failed fetch goes to reportFailure.
 */
public abstract class BannerAdCore extends AdPriceReporter {
    /**
     * The app's listener, set by setAdListener / setListener; BannerAdLoader keeps it in listener.
     */
    protected UnifiedVivoBannerAdListener userListener;
    protected UnifiedVivoBannerAdListener listener;
    protected Activity activity;
    protected String bidToken;

    public BannerAdCore(Activity activity, AdParams adParams) {
        super(activity, adParams);
        this.activity = activity;
    }

    @Override
    protected int getAdType() {
        return 3;
    }

    public void requestAd() {
        loadAds();
    }

    public void setListener(UnifiedVivoBannerAdListener listener) {
        this.userListener = listener;
    }

    public void setAdListener(UnifiedVivoBannerAdListener listener) {
        this.userListener = listener;
    }

    /**
     * The bid listener of a source; the sources (BaseBannerAd) keep it.
     */
    public void setListener(AdBidListener listener) {
    }

    @Override
    public void onLoadSuccess(List<AdData> ads, long bidTime) {
        if (ads.isEmpty() || ads.get(0) == null) {
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, null, null));
            return;
        }
        saveAdList(ads);
        prepareAd(ads.get(0), bidTime);
    }

    @Override
    public void onLoadFailed(AdError error) {
        super.onLoadFailed(error);
        reportFailure(error);
    }

    /**
     * Builds this source's material from one ad, then calls reportSuccess or reportFailure.
     */
    protected void prepareAd(AdData adData, long bidTime) {
    }

    protected void reportSuccess() {
    }

    /**
     * A loader tells the app; a source overrides this to tell its bid listener.
     */
    protected void reportFailure(AdError error) {
        if (listener != null) {
            listener.onAdFailed(new VivoAdError(error.getErrorCode(), error.getErrorMsg()));
        }
    }

    @Override
    public void destroy() {
        userListener = null;
        listener = null;
    }
}
