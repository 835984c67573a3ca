package com.vivo.mobilead.unified.banner;

import android.app.Activity;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * GDT banner source. No GDT banner calls ship with this SDK, so its load reports to the bid
 * listener that the source has no ad, and the round goes on with the other sources.
 */
public class GdtBannerAd extends BaseBannerAd {

    public GdtBannerAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
    }

    @Override
    public void loadAds() {
        loadAd(null, 0);
    }

    @Override
    public void loadAd(AdData adData, long time) {
        dispatchResult(new SplashReportBuilder().setSourceType(AdSource.GDT).setSuccess(false)
                .setErrorCode(402114).setErrorMsg("暂无广告，请重试"));
    }
}
