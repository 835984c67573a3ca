/*
 * Banner ad for the AdSource.VIVO source. It loads from a response the loader has already fetched,
 * and reports success or failure as a SplashReportBuilder through dispatchResult. Once chosen,
 * notifyAdReady wraps its view for the caller's listener.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.vivo.ad.entity.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.SplashReportBuilder;

public class BannerVivoAd extends BaseBannerAd {

    public BannerVivoAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
    }

    @Override
    public void loadAd(AdData response, long bidTime) {
        // No request of its own is made; the fetched response goes straight to handleAdData.
        handleAdData(response, bidTime);
    }

    @Override
    protected void reportFailure(AdError error) {
        // On failure the ad id, token and show priority come from the error rather than from
        // adInfo.
        dispatchResult(new SplashReportBuilder()
                .setSourceType(AdSource.VIVO)
                .setSuccess(false)
                .setAdId(error.getADID())
                .setToken(error.getToken())
                .setShowPriority(error.getShowPriority())
                .setErrorCode(error.getErrorCode())
                .setErrorMsg(error.getErrorMsg()));
    }

    @Override
    protected void reportSuccess() {
        // Only the success report carries a price, taken from adInfo along with id, token and
        // priority.
        dispatchResult(new SplashReportBuilder()
                .setSourceType(AdSource.VIVO)
                .setSuccess(true)
                .setAdId(adInfo.getAdId())
                .setToken(adInfo.getToken())
                .setShowPriority(adInfo.getShowPriority())
                .setPrice(adInfo.getPrice()));
    }

    @Override
    public void notifyAdReady() {
        if (listener != null) {
            // A null adView at selection time is reported to the listener as 40218 instead of an
            // empty container.
            if (adView != null) {
                // The listener receives a fresh RelativeLayout holding adView, not adView itself.
                RelativeLayout container = new RelativeLayout(context);
                container.addView(adView);
                listener.onAdReady(container);
            } else {
                listener.onAdFailed(new VivoAdError(40218, "没有广告，建议过一会儿重试"));
            }
        }
    }

}
