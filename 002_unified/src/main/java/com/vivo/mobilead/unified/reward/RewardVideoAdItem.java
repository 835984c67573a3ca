package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.view.reward.RewardVideoAdView;
import com.vivo.mobilead.unified.base.view.reward.RewardVideoAdViewFactory;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * One source's reward video in an aggregation round. It reports its load result to the bid
 * listener; once selected it gets the app's listeners, tells the app the ad is ready and shows the
 * video full screen over the app's activity.
 */
public abstract class RewardVideoAdItem extends RewardVideoAdBase {
    protected AdBidListener bidListener;

    public RewardVideoAdItem(Context context, AdParams adParams) {
        super(context, adParams);
    }

    public abstract void loadAd(AdData ad, long startTime);

    /**
     * Keeps the ad and reports success, or the failure when it has no video to play.
     */
    protected void prepareAd(AdData ad, long startTime) {
        if (ad.getVideo() == null) {
            AdError error = new AdError(40218, "没有广告，建议过一会儿重试", token, ad.getToken(), ad.getAdId());
            error.setShowPriority(ad.getShowPriority());
            reportError(error);
            return;
        }
        adData = ad;
        reportSuccess();
    }

    protected void reportSuccess() {
    }

    protected void sendReport(SplashReportBuilder builder) {
        if (bidListener != null) {
            bidListener.onResult(builder);
        }
    }

    public void setBidListener(AdBidListener bidListener) {
        this.bidListener = bidListener;
    }

    public void setRewardVideoAdListener(UnifiedVivoRewardVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The item won the round: the app's ad is ready.
     */
    public void onSelected() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    /**
     * The source has its video ready to play.
     */
    public void onReady() {
        if (mediaListener != null) {
            mediaListener.onVideoCached();
        }
    }

    /**
     * The source's template (express) form of the ad, or null for an ad this SDK renders itself.
     */
    public Object isTemplateAd() {
        return null;
    }

    /**
     * Adds the video view full screen to the activity's window; closing it removes it again.
     */
    public void show(Activity activity) {
        RewardVideoAdView view = RewardVideoAdViewFactory.create(activity, adData, null, adParams.getSourceAppend(),
                getAdType(), DensityUtils.getOrientation(activity), null, adParams.getVideoPlayMute());
        view.setRewardVideoAdListener(listener);
        view.setMediaListener(mediaListener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
