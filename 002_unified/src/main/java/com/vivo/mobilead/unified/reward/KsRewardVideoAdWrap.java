package com.vivo.mobilead.unified.reward;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * The KS source's reward video. No KS reward video calls are integrated, so a load reports that
 * the source has no ad, and the round goes on with the other sources.
 */
public class KsRewardVideoAdWrap extends RewardVideoAdItem {

    public KsRewardVideoAdWrap(Context context, AdParams adParams) {
        super(context, adParams);
    }

    @Override
    public void loadAd(AdData ad, long startTime) {
        sendReport(new SplashReportBuilder().setSourceType(AdSource.KS).setSuccess(false)
                .setErrorCode(402114).setErrorMsg("暂无广告，请重试"));
    }
}
