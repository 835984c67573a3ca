/*
 * Wraps one ad source so it forwards bid results to a settable callback and tells the media
 * listener about the cached video only after both the ready check and the cache completion have
 * happened, in either order. The two volatile flags hold whichever event arrives first, so the
 * second one fires onVideoCached. Subclasses carry out the actual request.
 */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.SplashReportBuilder;

public abstract class CachingInterstitialAd extends BaseInterstitialAd {
    private AdBidListener callback;
    /**
     * Set when caching finishes before the ready check, so that onAdReadyCheck can fire
     * onVideoCached straight away.
     */
    private volatile boolean videoCached = false;
    private volatile boolean adReady = false;

    protected long lastReadyTime;
    protected boolean loaded = false;

    public CachingInterstitialAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
    }

    @Override
    public void setCallback(AdBidListener callback) {
        this.callback = callback;
    }

    /**
     * The report is dropped when no callback is set, which is the case for the winning ad once the
     * multi-source wrapper clears its callback.
     */
    protected void notifyError(SplashReportBuilder splashReportBuilder) {
        if (this.callback != null) {
            callback.onResult(splashReportBuilder);
        }
    }

    // Reports onVideoCached only once the ad is ready; otherwise remembers that the video is cached.
    protected synchronized void onVideoCacheDone() {
        if (adReady) {
            if (mediaListener != null) mediaListener.onVideoCached();
        } else {
            videoCached = true;
        }
    }

    public void markReady() {
        // Records the ready time in lastReadyTime for subclasses before notifying adListener, if
        // one is attached.
        this.lastReadyTime = System.currentTimeMillis();

        if (adListener != null) {
            adListener.onAdReady();
        }
    }

    /**
     * Mirror of onVideoCacheDone: if the video is already cached it reports now, otherwise it
     * leaves adReady set so that the later cache completion reports instead.
     */
    protected synchronized void onAdReadyCheck() {
        if (videoCached) {
            if (mediaListener != null) mediaListener.onVideoCached();
        } else {
            adReady = true;
        }
    }

    public abstract void requestAd(int type, AdData pending, long startTime);
}
