package com.vivo.mobilead.unified.banner;

import android.app.Activity;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * CSJ banner source. No CSJ banner calls ship with this SDK, so its load reports to the bid
 * listener that the source has no ad, and the round goes on with the other sources.
 */
public class CsjBannerAd extends BaseBannerAd {

    public CsjBannerAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
    }

    @Override
    public void loadAds() {
        loadAd(null, 0);
    }

    @Override
    public void loadAd(AdData adData, long time) {
        dispatchResult(new SplashReportBuilder().setSourceType(AdSource.CSJ).setSuccess(false)
                .setErrorCode(402114).setErrorMsg("暂无广告，请重试"));
    }
}
