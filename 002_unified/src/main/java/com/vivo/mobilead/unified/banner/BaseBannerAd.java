/*
 * Base for a single-source banner ad. The constructor wraps the activity in a new FrameLayout that
 * serves as the ad's view. setListener stores the bid listener, and dispatchResult forwards each
 * result to it. notifyAdReady hands the container to the user listener once this source is chosen,
 * and subclasses supply loadAd.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.SplashReportBuilder;

public abstract class BaseBannerAd extends BannerAdCore {
    protected Activity activity;
    protected FrameLayout container;
    protected AdBidListener listener;
    protected boolean loaded = false;
    protected long startTime;

    public BaseBannerAd(Activity context, AdParams adParams) {
        super(context, adParams);
        this.activity = context;
        this.container = new FrameLayout(context);
        this.container.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setListener(AdBidListener listener) {
        this.listener = listener;
    }

    /**
     * Results are dropped when no bid listener is set, for example after setListener(null).
     */
    protected void dispatchResult(SplashReportBuilder builder) {
        AdBidListener adBidListener = this.listener;
        if (adBidListener != null) {
            adBidListener.onResult(builder);
        }
    }

    public abstract void loadAd(AdData adData, long time);

    /**
     * Stamps the ready time, then gives the user listener the container. The constructor always
     * assigns container, so the failure branch runs only if a subclass clears it. Nothing is
     * reported when userListener is null.
     */
    public void notifyAdReady() {
        this.startTime = System.currentTimeMillis();
        if (this.userListener != null) {
            FrameLayout frameLayout = this.container;
            if (frameLayout != null) {
                this.userListener.onAdReady(frameLayout);
            } else {
                this.userListener.onAdFailed(new VivoAdError(40218, "没有广告，建议过一会儿重试"));
            }
        }
    }
}
