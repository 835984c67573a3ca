package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.base.AdPriceReporter;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the interstitial ads: the dispatcher and the waterfall, which run a round over the
 * sources, and the sources themselves. It routes the fetch into onAdsLoaded and notifyFailed and
 * maps the waterfall's entry names onto the dispatcher's (loadPrimary -> loadAd, loadSecondary ->
 * preloadAd, attachActivity -> showAd, release -> destroy).
 */
public abstract class BaseInterstitialAd extends AdPriceReporter {
    protected UnifiedVivoInterstitialAdListener adListener;
    protected MediaListener mediaListener;
    protected Activity activity;
    /**
     * The round's token, handed to the winner.
     */
    protected String sourceToken;
    /**
     * 1 load, 2 preload.
     */
    protected int requestType = 1;

    public BaseInterstitialAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
        this.activity = activity;
    }

    @Override
    protected int getAdType() {
        return 4;
    }

    public void setAdListener(UnifiedVivoInterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * A source's bid listener for the round; the aggregating ads take none.
     */
    public void setCallback(AdBidListener callback) {
    }

    protected boolean isPreloadEnabled() {
        return false;
    }

    @Override
    protected boolean isPreloadSupported() {
        return isPreloadEnabled();
    }

    public void loadAd() {
        loadAd(1);
    }

    public void preloadAd() {
        loadAd(2);
    }

    /**
     * A source asks the ad server for its own ad (mode is the request type) and loads from the
     * answer.
     */
    public void loadAd(int mode) {
        fetchAds(mode, 1, -1, false, new HashMap<String, String>());
    }

    public void loadPrimary() {
        loadAd();
    }

    public void loadSecondary() {
        preloadAd();
    }

    public void showAd(Activity activity) {
    }

    public void attachActivity(Activity activity) {
        showAd(activity);
    }

    /**
     * The ad reports to the app no more.
     */
    @Override
    public void destroy() {
        adListener = null;
        mediaListener = null;
    }

    public void release() {
        destroy();
    }

    @Override
    public void onLoadSuccess(List<AdData> ads, long bidTime) {
        onAdsLoaded(ads, bidTime);
    }

    @Override
    public void onLoadFailed(AdError error) {
        super.onLoadFailed(error);
        notifyFailed(error);
    }

    /**
     * A source loads the first ad of the answer.
     */
    public void onAdsLoaded(List<AdData> ads, long startTime) {
        prepareAd(ads.get(0), startTime);
    }

    /**
     * Keeps the ad and reports the request's success; a video plays from its URL when shown.
     */
    protected void prepareAd(AdData adData, long startTime) {
        this.adData = adData;
        reportAdRequest();
    }

    protected void notifyFailed(AdError adError) {
    }

    protected void reportAdRequest() {
    }
}
