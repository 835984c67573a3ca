/*
 * Handles a plain single-source ad request: the type and its name are fixed at construction, and
 * fetch outcomes are passed on to a UnifiedAdLoadListener. Failures are first sent as a
 * load-failed event. Raw AdData lists go to the listener unparsed.
 */
package com.vivo.mobilead.unified.base;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.base.AdPriceReporter;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.callback.UnifiedAdLoadListener;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdRequestTracker;

import java.util.List;

public class UnifiedAdBase extends AdPriceReporter {

    private UnifiedAdLoadListener listener;
    private int adType;
    /**
     * Looked up once from the type in the constructor and returned by getTypeName.
     */
    private String typeName;

    public UnifiedAdBase(Context context, AdParams adParams, int type) {
        super(context, adParams);
        adType = type;
        typeName = AdRequestTracker.getTypeName(type);
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected String getTypeName() {
        return typeName;
    }

    @Override
    public void onLoadFailed(AdError error) {
        // The failure event is sent even when no listener is set, with the source fixed to
        // AdSource.VIVO.
        AdEventReporter.reportLoadFailed(error, adParams.getPositionId(), adParams.getSourceAppend(),
                getTypeName(), getSubType(), reportSource, 1,
                reportExtra, AdSource.VIVO.intValue(), reportTag, isAggregation());
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    public void setListener(UnifiedAdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadSuccess(List<AdData> responses, long bidTime) {
        // An empty list or a null first element becomes error 40218 through onLoadFailed, so the
        // listener gets onAdFailed instead of onAdLoaded.
        if (responses.isEmpty() || responses.get(0) == null) {
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, null, null));
            return;
        }
        if (listener != null) {
            listener.onAdLoaded(responses, bidTime);
        }
    }

    @Override
    protected int getAdType() {
        return adType;
    }
}
