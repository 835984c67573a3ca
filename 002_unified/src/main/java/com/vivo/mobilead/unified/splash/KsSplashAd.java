package com.vivo.mobilead.unified.splash;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * The KS splash source. Its SDK is absent, so a load reports that the source has no ad.
 */
public class KsSplashAd extends AbstractSplashAd {

    public KsSplashAd(Context context, AdParams adParams) {
        super(context, adParams);
    }

    @Override
    public void loadAd(AdData ad, long startTime) {
        load();
    }

    @Override
    public void load() {
        report(new SplashReportBuilder().setSourceType(AdSource.KS).setSuccess(false)
                .setErrorCode(402114).setErrorMsg("暂无广告，请重试"));
    }
}
