/*
 * Base class for each platform's splash source. It owns the full-size FrameLayout that platform
 * views go into, the AdBidListener used for load reports, and the hasBid flag. While loading,
 * a source reports through report(). Once the source is selected, notifyAdReady hands the
 * container to the unified listener and wraps it in a controller for the pro listener.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.pro.ProSplashAdController;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.util.SplashReportBuilder;

import java.util.List;

public abstract class AbstractSplashAd extends BaseSplashAd {
    protected Context appContext;
    protected AdBidListener callback;
    protected FrameLayout container;
    protected boolean hasBid;


    public abstract void loadAd(AdData ad, long startTime);

    public AbstractSplashAd(Context context, AdParams adParams) {
        super(context, adParams);
        this.appContext = context;

        // The container fills whatever parent it is placed in.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container = new FrameLayout(context);
        container.setLayoutParams(layoutParams);
    }

    /**
     * A source that fetched its own ads loads the first.
     */
    @Override
    public void loadAds(List<AdData> ads, long startTime) {
        saveAdList(ads);
        loadAd(ads.get(0), startTime);
    }

    @Override
    public void setCallback(AdBidListener callback) {
        this.callback = callback;
    }

    public void setListener(UnifiedVivoSplashAdListener listener) {
        super.unifiedListener = listener;
    }

    public void setProListener(ProVivoSplashAdListener listener) {
        super.proListener = listener;
    }

    /**
     * Reports are dropped when no callback is set. The manager clears the callback on the source
     * it selects.
     */
    protected void report(SplashReportBuilder builder) {
        if (callback != null) {
            callback.onResult(builder);
        }
    }

    /**
     * Starts the show timer only when the container is actually handed to the unified listener.
     * The pro controller is created once, bound to adReporter and container, and reused on repeat
     * calls.
     */
    public void notifyAdReady() {
        if (unifiedListener != null) {
            if (container != null) {
                unifiedListener.onAdReady(container);
                showStartTime = System.currentTimeMillis();
            } else {
                unifiedListener.onAdFailed(new VivoAdError(40218,
                        "没有广告，建议过一会儿重试"));
            }
        }
        if (proListener != null) {
            if (proController == null) {
                proController = new ProSplashAdController();
                proController.bind(adReporter, container);
            }
            proListener.onAdLoadSuccess(proController);
        }
    }
}
