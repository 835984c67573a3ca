/*
 * Base of every splash object, the loaders and the sources alike (kind 2). It holds what they share:
 * the app's listeners, the pro controller, the ids of the round and the show times. A fetch ends in
 * loadAds(list, time) or, through onAdError, in notifyAdFailed. A VIVO source prepares its ad with
 * prepareAd, which builds the splash view and routes the view's events to the listeners.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.graphics.Bitmap;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.base.AdPriceReporter;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.model.event.AdEvent;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.splash.pro.ProSplashAdController;
import com.vivo.mobilead.unified.splash.pro.ProSplashAdReporter;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdMonitorUtil;
import com.vivo.mobilead.util.NetworkHelper;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.util.List;

public abstract class BaseSplashAd extends AdPriceReporter {
    protected UnifiedVivoSplashAdListener listener;
    /**
     * View events go to this listener only; it may be null, so every callback in viewListener
     * checks it before calling.
     */
    protected UnifiedVivoSplashAdListener unifiedListener;
    protected ProVivoSplashAdListener proListener;
    protected ProSplashAdController proController;
    /**
     * One reporter per splash object: prepareAd gives it the ad and the source append, then binds
     * it to a new controller, so every pro event carries that ad's id and token.
     */
    protected ProSplashAdReporter adReporter = new ProSplashAdReporter();
    /**
     * Stays null until prepareAd's main-thread step has an image, which is why destroy checks it.
     */
    protected VivoSplashAdView splashAd;
    /**
     * The round's token, which setToken gives the winner.
     */
    protected String sourceId;
    protected String adToken;
    protected String sessionId;
    protected long showStartTime;
    /**
     * onShow reports the time from this moment to the show, so a ready time left at zero makes
     * that figure the raw clock value.
     */
    protected long readyTime;
    /**
     * Sent in the show and click reports as 2 when true and 1 otherwise.
     */
    protected boolean isBiddingMode;

    public BaseSplashAd(Context context, AdParams adParams) {
        super(context, adParams);
        // Starts as this object's own request id, made by the super constructor; setToken later
        // fills sourceId, not this field.
        sessionId = requestId;
    }

    @Override
    protected int getAdType() {
        return 2;
    }

    @Override
    protected boolean isPreloadSupported() {
        // Preload is off unless a subclass overrides supportsPreload to return true.
        return supportsPreload();
    }

    protected boolean supportsPreload() {
        return false;
    }

    public void requestSplashAd() {
        load();
    }

    public void load() {
        loadAds();
    }

    public void setCallback(AdBidListener callback) {
    }

    public void setBiddingMode(boolean biddingMode) {
        isBiddingMode = biddingMode;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    @Override
    public void setToken(String token) {
        // The super call runs first; the copy in sourceId is what the show and click reports send
        // as the source's token.
        super.setToken(token);
        sourceId = token;
    }

    @Override
    public void onLoadSuccess(List<AdData> ads, long bidTime) {
        // The server's ads go to the two-argument loadAds overload, which does nothing here, not
        // to the no-argument fetch that load starts.
        loadAds(ads, bidTime);
    }

    public void loadAds(List<AdData> ads, long startTime) {
    }

    @Override
    public void onLoadFailed(AdError error) {
        // The base failure handling runs before onAdError, which then passes the error on to
        // notifyAdFailed.
        super.onLoadFailed(error);
        onAdError(error);
    }

    public void onAdError(AdError adError) {
        notifyAdFailed(adError);
    }

    protected void notifyAdFailed(AdError adError) {
    }

    protected void reportShowStart() {
    }

    protected void reportShowEnd() {
    }

    /**
     * Fetches the ad's image off the main thread, then builds the splash view on the main thread
     * and reports the show start and end; an ad whose image cannot be loaded has nothing to show
     * and fails with 40218.
     */
    protected void prepareAd(final AdData ad, long startTime) {
        // The bitmap download runs on a worker thread, and the view is built back on the main
        // thread, where its Handler and its views belong.
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                final Bitmap image = NetworkHelper.loadBitmap(ad.getImageUrl());
                ThreadUtils.runOnMain(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        if (image == null) {
                            // The error carries this object's request id with the ad's token, ad
                            // id and show priority.
                            onAdError(new AdError(40218, "没有广告，建议过一会儿重试", requestId, ad.getToken(), ad.getAdId())
                                    .setShowPriority(ad.getShowPriority()));
                            return;
                        }
                        splashAd = new VivoSplashAdView(context, ad, viewListener);
                        splashAd.setImage(image);
                        // The reporter gets its ad data before the controller is bound to it, so
                        // the first event it sends already has the ad id and token.
                        adReporter.setAdData(ad, adParams.getSourceAppend());
                        // viewListener's callbacks use proController without a null check. They
                        // can only run on later main-loop turns, after the view is attached, so
                        // the controller is set by then.
                        proController = new ProSplashAdController();
                        proController.bind(adReporter, splashAd);
                        // Both hooks do nothing here and run one after the other as soon as the
                        // view is built.
                        reportShowStart();
                        reportShowEnd();
                    }
                });
            }
        });
    }

    private final VivoSplashAdView.Listener viewListener = new VivoSplashAdView.Listener() {
        @Override
        public void onShow() {
            if (unifiedListener != null) {
                unifiedListener.onAdShow();
            }
            proController.notifyShow();
            // The elapsed time is now minus readyTime, and the bidding flag is 2 or 1.
            AdEventReporter.reportShow("3", String.valueOf(AdSource.VIVO), sourceId, requestToken, sessionId,
                    System.currentTimeMillis() - readyTime, isBiddingMode ? 2 : 1, false);
            AdEventReporter.reportAdEvent(adData, AdEvent.SHOW, null, null);
            AdMonitorUtil.trackShow(adData);
        }

        @Override
        public void onClick() {
            if (unifiedListener != null) {
                unifiedListener.onAdClick();
            }
            proController.notifyClick();
            // Unlike the show report, the click report also sends the preload flag.
            AdEventReporter.reportClick("3", String.valueOf(AdSource.VIVO), sourceId, requestToken, sessionId,
                    isBiddingMode ? 2 : 1, preload, false);
            AdEventReporter.reportAdEvent(adData, AdEvent.CLICK, null, null);
            AdMonitorUtil.trackClick(adData);
        }

        @Override
        public void onSkip() {
            // Skip and time over reach only the app's listener and the controller; no ad event or
            // monitor call is made for them.
            if (unifiedListener != null) {
                unifiedListener.onAdSkip();
            }
            proController.notifySkip();
        }

        @Override
        public void onTimeOver() {
            if (unifiedListener != null) {
                unifiedListener.onAdTimeOver();
            }
            proController.notifyTimeOver();
        }
    };

    @Override
    public void destroy() {
        // destroy sets the view's closed flag and clears its queued countdown callbacks, so no
        // listener call comes after this.
        if (splashAd != null) {
            splashAd.destroy();
        }
    }
}
