/*
 * VIVO ad source that loads one AdData for the dispatcher. requestAd posts the load to a worker
 * thread. Failures go to the listener when one is attached, or else into a failure report, and
 * reportAdRequest reports a successful request from the loaded adData.
 */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.content.Intent;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.cache.AdCacheManager;
import com.vivo.mobilead.constant.source.AdSourceType;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.newstyle.NewStyleBaseInterstitial;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.SplashReportBuilder;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

public class VivoNativeInterstitialAd extends CachingInterstitialAd {

    public VivoNativeInterstitialAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
    }

    @Override
    public void requestAd(final int requestType, final AdData adItem, final long localTimeStamp) {
        // runOnWorker moves prepareAd off the caller's thread. The dispatcher's loop
        // therefore starts each source without waiting for it to finish.
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // Set just before prepareAd, so the type being loaded is the one this call
                // passed.
                VivoNativeInterstitialAd.super.requestType = requestType;
                prepareAd(adItem, localTimeStamp);
            }
        });
    }

    @Override
    protected void notifyFailed(AdError adError) {
        // Once the dispatcher has attached a listener, failures go straight to it. Before that,
        // they become a report with success set to false.
        if (adListener != null) {
            adListener.onAdFailed(new VivoAdError(adError.getErrorCode(), adError.getErrorMsg()));
        } else {
            notifyError(new SplashReportBuilder()
                    .setCode(adError.getErrorCode())
                    .setMessage(adError.getErrorMsg())
                    .setRequestId(adError.getRequestId())
                    .setSourceType(AdSourceType.VIVO)
                    .setToken(adError.getToken())
                    .setShowPriority(adError.getShowPriority())
                    .setSuccess(false));
        }
    }

    @Override
    protected void reportAdRequest() {
        // Reads showPriority, token, code and requestId from adData, so it must only run after
        // adData has been filled.
        notifyError(new SplashReportBuilder()
                .setSourceType(AdSourceType.VIVO)
                .setShowPriority(adData.getShowPriority())
                .setSuccess(true)
                .setToken(adData.getToken())
                .setCode(adData.getCode())
                .setRequestId(adData.getRequestId())
        );
    }

    /**
     * A video ad plays in InterstitialVideoActivity, which finds the ad and the app's listeners in
     * AdCacheManager under this ad's request id.
     */
    @Override
    public void showAd(Activity activity) {
        if (adData.getVideo() == null) {
            // An image ad shows as the new-style card its style names, in a dialog.
            NewStyleBaseInterstitial.show(activity, adData, positionId, adParams, adListener);
            return;
        }
        AdCacheManager.getInstance().put(requestId, adData, adListener, mediaListener);
        Intent intent = new Intent(activity, InterstitialVideoActivity.class);
        intent.putExtra("process_name", AdRequestTracker.getProcessName(activity));
        intent.putExtra("ad_request_id", requestId);
        intent.putExtra("ad_source_append", adParams.getSourceAppend());
        intent.putExtra("AD_TYPE", String.valueOf(getAdType()));
        intent.putExtra("ad_audio_focus", adParams.getAudioFocus());
        activity.startActivity(intent);
    }
}
