/*
 * Wraps a single AdSource.VIVO ad as a RewardVideoAdItem. loadAd hands the data to the base
 * prepareAd, and the report overrides tag every success or error with AdSource.VIVO. When the item
 * is selected and ConfigManager allows video preloading, it caches the video through
 * VideoCacheManager with a listener that holds it only weakly. destroy releases that video URL
 * from the cache.
 */
package com.vivo.mobilead.unified.reward;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.cachelistener.CacheError;
import com.vivo.mobilead.cachelistener.CacheListener;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.NetworkHelper;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.SplashReportBuilder;
import com.vivo.mobilead.videocache.VideoCacheManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThirdRewardVideoAdWrap extends RewardVideoAdItem {
    private String videoUrl;
    /**
     * Taken just before preloading starts, so the time in a cache error report covers only the
     * caching.
     */
    private long cacheStartTime;
    private boolean cacheCompleted;

    public ThirdRewardVideoAdWrap(Context context, AdParams adParams) {
        super(context, adParams);
    }

    @Override
    public void loadAd(AdData ad, long mAdStartRequestTime) {
        prepareAd(ad, mAdStartRequestTime);
    }

    @Override
    public void destroy() {
        super.destroy();
        VideoCacheManager.getInstance().release(videoUrl);
    }

    @Override
    protected void reportError(AdError error) {
        // An error goes either to listener or into a report, never both.
        if (this.listener != null) {
            listener.onAdFailed(new VivoAdError(error.getErrorCode(), error.getErrorMsg()));
        } else {
            sendReport(new SplashReportBuilder()
                    .setAdSource(AdSource.VIVO)
                    .setSuccess(false)
                    .setAdId(error.getADID())
                    .setToken(error.getToken())
                    .setShowPriority(error.getShowPriority())
                    .setErrorCode(error.getErrorCode())
                    .setErrorMsg(error.getErrorMsg()));
        }
    }

    @Override
    protected void reportSuccess() {
        // Without adData there is nothing to report, so no success report is sent.
        if (adData == null) {
            return;
        }
        sendReport(new SplashReportBuilder()
                .setAdSource(AdSource.VIVO)
                .setSuccess(true)
                .setAdId(adData.getAdId())
                .setToken(adData.getToken())
                .setShowPriority(adData.getShowPriority())
                .setMaterialId(adData.getMaterialId()));
    }

    @Override
    public void onSelected() {
        super.onSelected();
        if (ConfigManager.getInstance().isVideoPreloadEnabled()) {
            preloadVideo();
        }
    }

    protected void preloadVideo() {
        VideoInfo videoInfo = adData.getVideo();
        // videoUrl is set before the template and network checks, so destroy releases the URL of
        // the current data even when the preload is skipped.
        videoUrl = null;
        if (videoInfo != null) {
            videoUrl = videoInfo.getVideoUrl();
        }

        if (isTemplateAd() != null) {
            VADLog.d("VivoThirdRewardVideoAdWrap", "模板化暂不支持预加载");
            return;
        }

        if (NetworkHelper.getNetworkType(context) != NetworkHelper.NETWORK_WIFI) {
            VADLog.d("VivoThirdRewardVideoAdWrap", "非wifi网络禁止预加载视频");
            return;
        }

        cacheStartTime = System.currentTimeMillis();
        VideoCacheManager.getInstance().preload(videoUrl, new VideoCacheListener(this));
    }

    static class VideoCacheListener implements CacheListener {
        /**
         * The cache manager holds this listener, so the weak reference does not keep the ad alive;
         * once the ad is collected, callbacks do nothing.
         */
        private WeakReference<ThirdRewardVideoAdWrap> ownerRef = null;
        private boolean reported;

        public VideoCacheListener(ThirdRewardVideoAdWrap ad) {
            ownerRef = new WeakReference<ThirdRewardVideoAdWrap>(ad);
        }

        @Override
        public void onCacheError(CacheError cacheModel) {
            // Only the first non-null error is reported; the flag is set before the owner check,
            // so later errors are dropped even when the owner is already gone.
            if (cacheModel == null || reported) {
                return;
            }
            reported = true;

            ThirdRewardVideoAdWrap ad = ownerRef.get();
            if (ad == null) {
                return;
            }

            AdEventReporter.reportVideoCacheError(
                    ad.adData,
                    ad.getPositionId(),
                    ad.adData.getToken(),
                    ad.adData.getAdType(),
                    ad.adData.getMaterialId(),
                    System.currentTimeMillis() - ad.cacheStartTime,
                    cacheModel.errorCode,
                    cacheModel.errorMsg
            );
        }

        @Override
        public void onCacheAvailable(File file, String url, int percentsAvailable) {
            VADLog.d("VivoThirdRewardVideoAdWrap", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, file, url));
            ThirdRewardVideoAdWrap ad = ownerRef.get();
            // Partial progress is only logged; only full availability on a live owner that has a
            // mediaListener sets cacheCompleted, and only once.
            if (percentsAvailable == 100 && ad != null) {
                if (ad.mediaListener != null && !ad.cacheCompleted) {
                    ad.cacheCompleted = true;
                }
            }
        }
    }
}
