/*
 * Runs one aggregated banner request across the sources AdSource.VIVO, AdSource.CSJ and
 * AdSource.GDT, and hands at most one winning ad to the caller's listener. requestAd gathers
 * preload token params and per-source check codes on a background thread, fetches, and schedules
 * requestHelper after a timeout. onLoadSuccess builds one BaseBannerAd per response, keyed by
 * source type in adsByType, with each ad reporting its outcome to requestHelper. The outcome
 * arrives in adCallback: onSelected gives the chosen ad the shared token and the caller's
 * listener, then destroyOthers runs over adsByType. destroyed may be set from another thread, so a
 * winner chosen after destroy() is torn down instead of shown.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.ad.model.AdData;
import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.unified.base.AdLoadCallback;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdResponseAggregator;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdConfigLoader;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdReportSender;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.AdSdkStatus;
import com.vivo.mobilead.util.AdShowTracker;
import com.vivo.mobilead.util.AdTypeResolver;
import com.vivo.mobilead.util.CsjSdkChecker;
import com.vivo.mobilead.util.GdtSdkChecker;
import com.vivo.mobilead.util.SplashPositionToken;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.util.HashMap;
import java.util.List;

public class BannerAdLoader extends BannerAdCore {

    /**
     * Built at construction from the position config for the caller's position id, and sent with
     * the aggregation request report.
     */
    private final String positionKey;
    /**
     * Per-source config keyed by AdSource type. A missing entry means that source is not used for
     * this position, and a missing VIVO entry stops requestAd.
     */
    private HashMap<Integer, AdSourceConfig> positionInfos;
    /**
     * The winning ad, set by onSelected; it is the only ad that destroy() releases directly.
     */
    private BaseBannerAd currentAd;
    /**
     * Ads created from the current responses, keyed by source type so the winner can be found by
     * the type the callback reports.
     */
    private SparseArray<BaseBannerAd> adsByType;
    private AdResponseAggregator requestHelper;
    /**
     * volatile because destroy() and the selection callback may run on different threads.
     */
    private volatile boolean destroyed = false;
    /**
     * Outcome handler given to requestHelper in onLoadSuccess before any ad starts loading.
     */
    private final AdLoadCallback adCallback = new AdLoadCallback() {

        @Override
        public void onFailed(int code, String message) {
            if (listener != null) {
                listener.onAdFailed(new VivoAdError(code, message));
            }
            AdRequestTracker.destroyOthers(null, adsByType);
        }

        @Override
        public void onReport(AdResponseData result) {
            // A blank token in the result keeps the token already held rather than clearing it.
            if (!TextUtils.isEmpty(result.token)) {
                token = result.token;
            }
            AdEventReporter.reportAggregationResult("2", result.sourceStatus, String.valueOf(result.expectedType),
                    result.selectedType, result.price, result.token, result.positionId, result.requestId,
                    result.errorCodes, true);
        }

        @Override
        public void onSelected(Integer adType) {
            // The reported type may have no ad in adsByType; then nothing is shown, and
            // destroyOthers still runs below.
            currentAd = adsByType.get(adType);
            if (currentAd != null) {
                // If destroy() ran while the sources were still loading, the late winner is
                // destroyed here instead of being shown.
                if (destroyed) {
                    currentAd.destroy();
                } else {
                    currentAd.setToken(token);
                    // The bid listener is detached once the ad is chosen, and the caller's
                    // listener takes over its callbacks.
                    currentAd.setListener((AdBidListener) null);
                    currentAd.setAdListener(BannerAdLoader.this.listener);
                    // The load time is stamped at selection, not when the source finished loading.
                    currentAd.setLoadTime(System.currentTimeMillis());
                    currentAd.notifyAdReady();
                    reportAdShown();
                }
            }
            // Called on every path above, whether the winner was shown, destroyed or missing.
            AdRequestTracker.destroyOthers(adType, adsByType);
        }
    };

    public BannerAdLoader(Activity activity, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        super(activity, adParams);
        super.listener = listener;
        // positionInfos and positionKey both come from the caller's position id, and requestHelper
        // gets the same map so it knows which sources are configured.
        positionInfos = AdConfigLoader.getPositionConfigs(adParams.getPositionId());
        positionKey = SplashPositionToken.create(PositionManager.getInstance().getPosition(adParams.getPositionId()));
        adsByType = new SparseArray<>();
        requestHelper = new AdResponseAggregator(positionInfos, requestId, adParams.getPositionId());
    }

    /**
     * Returns null when the type is unknown, its config is missing, or, for CSJ and GDT, the SDK
     * is not available; onLoadSuccess skips nulls. Each source gets its own position id from its
     * config plus the caller's refresh interval, and only the VIVO ad also gets the WX app id.
     */
    private BaseBannerAd createAd(int type) {
        if (type == AdSource.VIVO) {
            AdSourceConfig position = positionInfos.get(AdSource.VIVO);
            if (position != null) {
                AdParams vivoParams = new AdParams.Builder(position.positionId)
                    .setRefreshIntervalSeconds(adParams.getRefreshIntervalSeconds())
                    .setWxAppid(adParams.getWxAppId())
                    .build();
                return new BannerVivoAd(activity, vivoParams);
            }
        } else if (type == AdSource.CSJ) {
            AdSourceConfig position = positionInfos.get(AdSource.CSJ);
            if (AdSdkStatus.isCsjAvailable() && position != null) {
                AdParams csjParams = new AdParams.Builder(position.positionId)
                    .setRefreshIntervalSeconds(adParams.getRefreshIntervalSeconds())
                    .build();
                return new CsjBannerAd(activity, csjParams);
            }
        } else if (type == AdSource.GDT) {
            AdSourceConfig position = positionInfos.get(AdSource.GDT);
            if (AdSdkStatus.isGdtAvailable() && position != null) {
                AdParams gdtParams = new AdParams.Builder(position.positionId)
                    .setRefreshIntervalSeconds(adParams.getRefreshIntervalSeconds())
                    .build();
                return new GdtBannerAd(activity, gdtParams);
            }
        }
        return null;
    }

    /**
     * Check code for GDT, sent in the request report. It is "0" when preloadMap holds a GDT token,
     * otherwise the first failing step in order: config missing 5002, SDK unavailable 5003,
     * checker not ready 5004, else 5001. For example, a config present with the SDK available and
     * ready but no token gives "5001".
     */
    private static String resolveGdtErrorCode(AdSourceConfig position, HashMap<String, String> preloadMap) {
        if (preloadMap != null && !TextUtils.isEmpty(preloadMap.get("gdtToken"))) {
            return "0";
        }
        if (position == null || TextUtils.isEmpty(position.positionId)) {
            return "5002";
        }
        if (!AdSdkStatus.isGdtAvailable()) {
            return "5003";
        }
        if (!GdtSdkChecker.isReady()) {
            return "5004";
        }
        return "5001";
    }

    /**
     * Same ladder as resolveGdtErrorCode, but for CSJ and keyed on the "csjToken" entry.
     */
    private static String resolveCsjErrorCode(AdSourceConfig position, HashMap<String, String> preloadMap) {
        if (preloadMap != null && !TextUtils.isEmpty(preloadMap.get("csjToken"))) {
            return "0";
        }
        if (position == null || TextUtils.isEmpty(position.positionId)) {
            return "5002";
        }
        if (!AdSdkStatus.isCsjAvailable()) {
            return "5003";
        }
        if (!CsjSdkChecker.isReady()) {
            return "5004";
        }
        return "5001";
    }

    /**
     * Records a show for the winner's source using the token stored for that type in adTokens; an
     * ad of any other class records nothing.
     */
    private void reportAdShown() {
        BaseBannerAd ad = currentAd;
        if (ad instanceof BannerVivoAd) {
            AdShowTracker.track(adTokens.get(AdSource.VIVO));
        } else if (ad instanceof CsjBannerAd) {
            AdShowTracker.track(adTokens.get(AdSource.CSJ));
        } else if (ad instanceof GdtBannerAd) {
            AdShowTracker.track(adTokens.get(AdSource.GDT));
        }
    }

    @Override
    public void onLoadFailed(AdError error) {
        super.onLoadFailed(error);
    }

    @Override
    public void onLoadSuccess(List<AdData> responses, long bidTime) {
        // An empty list or a null first entry fails the whole request before any ad is created.
        if (responses.size() == 0 || responses.get(0) == null) {
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, null, null));
            return;
        }
        saveAdList(responses);
        // Callback and counter are set before any loadAd call, so every source result reaches the
        // callback and is counted against the number of responses.
        requestHelper.setCallback(adCallback);
        requestHelper.setPendingCount(responses.size());
        for (int i = 0; i < responses.size(); i++) {
            AdData response = responses.get(i);
            int type = AdTypeResolver.getSourceType(response);
            BaseBannerAd bannerAd = createAd(type);
            if (bannerAd != null) {
                // Records the response's index in the server list for its type.
                requestHelper.setTypeOrder(type, i);
                adsByType.put(type, bannerAd);
                bannerAd.setListener(requestHelper);
                bannerAd.setPositionId(adParams.getPositionId());
                bannerAd.setRequestId(requestId);
                bannerAd.loadAd(response, bidTime);
            } else {
                requestHelper.onSkipped();
            }
        }

        // If no response produced a usable ad, because every type was unknown or unavailable, the
        // request fails with the current token attached, and the round's timeout is cancelled.
        if (adsByType.size() == 0) {
            AdReportSender.removeCallbacks(requestHelper);
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, token, null));
        }
    }

    @Override
    protected boolean isAggregation() {
        return true;
    }

    @Override
    public void requestAd() {
        // All request work runs off the calling thread, and the listener may therefore be called
        // from a background thread.
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                AdSourceConfig position = positionInfos.get(AdSource.VIVO);
                // Without a VIVO config the caller gets 40212, and no fetch, timeout or report
                // happens.
                if (position == null) {
                    if (listener != null) {
                        listener.onAdFailed(new VivoAdError(40212, "广告配置未获取，请杀掉进程重新进应用尝试"));
                    }
                    return;
                }

                // CSJ and GDT check results, joined by ':'
                StringBuilder errorCode = new StringBuilder();
                // sid lists the sources actually tried, with VIVO always first; with only CSJ
                // usable it is VIVO's value, a comma, then CSJ's value.
                StringBuilder sid = new StringBuilder();
                sid.append(AdSource.VIVO);
                // Token params from the CSJ and GDT checkers are merged here and sent with the
                // fetch; the two resolve methods read their token keys from this map.
                HashMap<String, String> preloadMap = new HashMap<>();

                AdSourceConfig csjPosition = positionInfos.get(AdSource.CSJ);
                if (AdSdkStatus.isCsjAvailable() && csjPosition != null) {
                    preloadMap.putAll(CsjSdkChecker.getTokens(csjPosition.positionId, 1));
                    sid.append(",");
                    sid.append(AdSource.CSJ);
                }
                // Computed after the CSJ params are merged, so a token obtained just above gives
                // "0".
                errorCode.append(resolveCsjErrorCode(csjPosition, preloadMap));

                AdSourceConfig gdtPosition = positionInfos.get(AdSource.GDT);
                if (AdSdkStatus.isGdtAvailable() && gdtPosition != null) {
                    preloadMap.putAll(GdtSdkChecker.getTokens(gdtPosition.positionId));
                    sid.append(",");
                    sid.append(AdSource.GDT);
                }
                errorCode.append(":");
                errorCode.append(resolveGdtErrorCode(gdtPosition, preloadMap));

                fetchAds(1, 1, -1, true, preloadMap);
                // The delay comes from AdConfigLoader.getTimeout(3) and is scheduled right after
                // the fetch starts.
                AdReportSender.postDelayed(requestHelper, AdConfigLoader.getTimeout(3).longValue());
                AdEventReporter.reportRequest("2", sid.toString(), requestId,
                        adParams.getPositionId(), 1, positionKey, true, errorCode.toString());
            }
        });
    }

    @Override
    public void destroy() {
        // Set before releasing currentAd so that an onSelected arriving later destroys its ad
        // instead of showing it.
        destroyed = true;
        if (currentAd != null) {
            // The listener is detached first so the destroyed ad cannot call back into the caller.
            currentAd.setAdListener((UnifiedVivoBannerAdListener) null);
            currentAd.destroy();
        }
    }
}
