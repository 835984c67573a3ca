package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * The KS source of a round. No KS interstitial surface is integrated, so its load reports to the
 * bid listener that the source has no ad, and the round goes on with the other sources.
 */
public class KsInterstitialAd extends CachingInterstitialAd {

    public KsInterstitialAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
    }

    @Override
    public void requestAd(int type, AdData pending, long startTime) {
        loadAd(type);
    }

    @Override
    public void loadAd(int mode) {
        notifyError(new SplashReportBuilder()
                .setSourceType(AdSource.KS)
                .setSuccess(false)
                .setErrorCode(402114)
                .setErrorMsg("暂无广告，请重试"));
    }
}
