package com.vivo.mobilead.unified.reward;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * The GDT source's reward video. No GDT reward video calls are integrated, so a load reports that
 * the source has no ad, and the round goes on with the other sources.
 */
public class GdtRewardVideoAdWrap extends RewardVideoAdItem {

    public GdtRewardVideoAdWrap(Context context, AdParams adParams) {
        super(context, adParams);
    }

    @Override
    public void loadAd(AdData ad, long startTime) {
        sendReport(new SplashReportBuilder().setSourceType(AdSource.GDT).setSuccess(false)
                .setErrorCode(402114).setErrorMsg("暂无广告，请重试"));
    }
}
