/*
 * Loads an interstitial ad for one position by asking several ad sources at once and keeping
 * whichever one the load controller picks. loadAd or preloadAd sets the request type and starts
 * requestAds. requestAds collects SDK tokens on a worker thread, fetches ad items and starts a
 * timeout. onAdsLoaded then builds one CachingInterstitialAd per usable item and starts its
 * request. innerListener.onSelected stores the winning source in currentAd, and the show, price,
 * bidding-notification and destroy calls all go to currentAd.
 */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.ad.model.AdData;
import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.source.AdSourceType;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdLoadCallback;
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
import com.vivo.mobilead.util.KsSdkChecker;
import com.vivo.mobilead.util.SplashPositionToken;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.util.HashMap;
import java.util.List;

public class InterstitialAdDispatcher extends BaseInterstitialAd {

    /**
     * Set on the first failure passed through notifyFailed and never cleared, so later failures
     * through that path are not reported again for this instance.
     */
    private boolean failReported;
    /**
     * Source configs for this position, keyed by AdSourceType constants. requestAds treats a null
     * or empty map, or one with no VIVO entry, as a load failure.
     */
    private final HashMap<Integer, AdSourceConfig> positionConfigs;
    private final String positionToken;
    /**
     * 1 for loadAd and 2 for preloadAd. It is read later on the worker thread and again in
     * onAdsLoaded, so it must be set before requestAds runs.
     */
    private int requestType = 1;
    /**
     * Stays null until innerListener.onSelected chooses a source. While it is null, showAd, bidding
     * notifications and destroy do nothing, and getPrice returns -1001.
     */
    private CachingInterstitialAd currentAd;
    /**
     * Sources created in onAdsLoaded, keyed by ad type. onSelected looks the winner up here by
     * type.
     */
    private final SparseArray<CachingInterstitialAd> adSourceMap;
    /**
     * Built from the same configs and reportId. It is posted as the timeout task, and every
     * created source shares it.
     */
    private final AdResponseAggregator loadController;

    public InterstitialAdDispatcher(Activity activity, AdParams adParams, UnifiedVivoInterstitialAdListener adListener) {
        super(activity, adParams);
        this.adListener = adListener;
        //代码位下配置信息
        positionConfigs = AdConfigLoader.getPositionConfigs(adParams.getPositionId());

        // Created once per instance and sent with each request report.
        positionToken = SplashPositionToken.create(PositionManager.getInstance().getPosition(adParams.getPositionId()));
        loadController = new AdResponseAggregator(positionConfigs, reportId, adParams.getPositionId());
        adSourceMap = new SparseArray<>();
    }

    /**
     * Returns null when the type is unknown, the position has no config for it, or (for the
     * non-VIVO types) AdSdkStatus says the SDK is unsupported.
     */
    private CachingInterstitialAd createAdSource(int adType) {
        // The VIVO branch needs only a config and does not consult AdSdkStatus.
        if (adType == AdSourceType.VIVO.intValue()) {
            AdSourceConfig config = positionConfigs.get(AdSourceType.VIVO);
            if (config != null) {
                // Only the VIVO source inherits floor price, wx app id and audio focus from the
                // caller. The other sources get just their own position id.
                AdParams params = new AdParams.Builder(config.positionId)
                        .setFloorPrice(adParams.getFloorPrice())
                        .setWxAppid(adParams.getWxAppId())
                        .setAudioFocus(adParams.getAudioFocus())
                        .build();
                return new VivoNativeInterstitialAd(activity, params);
            }
        } else if (adType == AdSourceType.CSJ.intValue()) {
            // 穿山甲
            AdSourceConfig config = positionConfigs.get(AdSourceType.CSJ);
            if (AdSdkStatus.isCsjAvailable() && config != null) {
                AdParams params = new AdParams.Builder(config.positionId).build();
                return new CsjInterstitialAd(activity, params);
            }
        } else if (adType == AdSourceType.GDT.intValue()) {
            // 广点通
            AdSourceConfig config = positionConfigs.get(AdSourceType.GDT);
            if (AdSdkStatus.isGdtAvailable() && config != null) {
                AdParams params = new AdParams.Builder(config.positionId).build();
                return new GdtInterstitialAd(activity, params);
            }

        } else if (adType == AdSourceType.KS.intValue()) {
            //快手
            AdSourceConfig config = positionConfigs.get(AdSourceType.KS);
            if (AdSdkStatus.isKsAvailable() && config != null) {
                AdParams params = new AdParams.Builder(config.positionId).build();
                return new KsInterstitialAd(activity, params);
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Checks run in order: a non-empty gdtToken gives "0". Otherwise a missing config or position
     * id gives "5002", an unsupported SDK gives "5003", an uninitialized one gives "5004", and the
     * remaining case gives "5001".
     */
    private static String getGdtStatusCode(AdSourceConfig gdtConfig, HashMap<String, String> initResultData) {
        if (initResultData == null || TextUtils.isEmpty(initResultData.get("gdtToken"))) {
            if (gdtConfig != null && !TextUtils.isEmpty(gdtConfig.positionId)) {
                if (!AdSdkStatus.isGdtAvailable()) {
                    return "5003";
                } else if (!GdtSdkChecker.isReady()) {
                    return "5004";
                } else {
                    return "5001";
                }
            } else {
                return "5002";
            }
        } else {
            return "0";
        }
    }

    /**
     * Uses the same ladder as getGdtStatusCode, but keyed on ksToken and checked against the KS
     * SDK.
     */
    private static String getKsStatusCode(AdSourceConfig ksConfig, HashMap<String, String> initResultData) {
        if (initResultData == null || TextUtils.isEmpty(initResultData.get("ksToken"))) {
            if (ksConfig != null && !TextUtils.isEmpty(ksConfig.positionId)) {
                if (!AdSdkStatus.isKsAvailable()) {
                    return "5003";
                } else if (!KsSdkChecker.isReady()) {
                    return "5004";
                } else {
                    return "5001";
                }
            } else {
                return "5002";
            }
        } else {
            return "0";
        }
    }

    /**
     * Uses the same ladder as getGdtStatusCode, but keyed on csjToken and checked against the CSJ
     * SDK.
     */
    private static String getCsjStatusCode(AdSourceConfig csjConfig, HashMap<String, String> initResultData) {
        if (initResultData == null || TextUtils.isEmpty(initResultData.get("csjToken"))) {
            if (csjConfig != null && !TextUtils.isEmpty(csjConfig.positionId)) {
                if (!AdSdkStatus.isCsjAvailable()) {
                    return "5003";
                } else if (!CsjSdkChecker.isReady()) {
                    return "5004";
                } else {
                    return "5001";
                }
            } else {
                return "5002";
            }
        } else {
            return "0";
        }
    }

    /**
     * Runs the whole request on ThreadUtils, so callers return at once and every result arrives
     * through callbacks.
     */
    private void requestAds() {
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // With no configs at all there is nothing to ask, so the listener gets 40212 and
                // no fetch or timer starts.
                if (positionConfigs == null || positionConfigs.isEmpty()) {
                    if (adListener != null) {
                        adListener.onAdFailed(new VivoAdError(40212, "广告配置未获取，请杀掉进程重新进应用尝试"));
                    }
                    return;
                }

                // A VIVO config is required even when other sources are configured.
                AdSourceConfig vivoConfig = positionConfigs.get(AdSourceType.VIVO);
                if (vivoConfig == null) {
                    if (adListener != null) {
                        adListener.onAdFailed(new VivoAdError(40212, "广告配置未获取，请杀掉进程重新进应用尝试"));
                    }
                    return;
                }

                // All three SDKs merge their tokens into this one map, which is then passed to
                // fetchAds.
                HashMap<String, String> initResultData = new HashMap<>();
                StringBuilder sdkTypes = new StringBuilder();
                sdkTypes.append(AdSourceType.VIVO);
                StringBuilder sdkStatusCodes = new StringBuilder();
                //穿山甲
                AdSourceConfig csjConfig = positionConfigs.get(AdSourceType.CSJ);
                if (AdSdkStatus.isCsjAvailable() && csjConfig != null) {
                    initResultData.putAll(CsjSdkChecker.getTokens(csjConfig.positionId, 8));
                    sdkTypes.append(",").append(AdSourceType.CSJ);
                }
                // Each status code is computed after its tokens are merged, so a returned token
                // yields "0". The result reads CSJ:GDT:KS. For example, a CSJ token present, no
                // GDT config and KS unsupported gives "0:5002:5003".
                sdkStatusCodes.append(getCsjStatusCode(csjConfig, initResultData));
                //广点通
                AdSourceConfig gdtConfig = positionConfigs.get(AdSourceType.GDT);
                if (AdSdkStatus.isGdtAvailable() && gdtConfig != null) {
                    initResultData.putAll(GdtSdkChecker.getTokens(gdtConfig.positionId));
                    sdkTypes.append(",").append(AdSourceType.GDT);
                }
                sdkStatusCodes.append(":").append(getGdtStatusCode(gdtConfig, initResultData));

                //快手
                AdSourceConfig ksConfig = positionConfigs.get(AdSourceType.KS);
                if (AdSdkStatus.isKsAvailable() && ksConfig != null) {
                    initResultData.putAll(KsSdkChecker.getTokens(ksConfig.positionId));
                    sdkTypes.append(",").append(AdSourceType.KS);
                }
                sdkStatusCodes.append(":").append(getKsStatusCode(ksConfig, initResultData));

                // The timeout starts right after the fetch. onAdsLoaded removes it only when the
                // item list is empty.
                fetchAds(requestType, 1, -1, true, initResultData);
                AdReportSender.postDelayed(loadController, AdConfigLoader.getTimeout(4));

                AdEventReporter.reportRequest("1", sdkTypes.toString(),
                        reportId, adParams.getPositionId(), 1,
                        positionToken, true, sdkStatusCodes.toString());
            }
        });
    }

    /**
     * Reports the token that adTokens holds for the source type of currentAd. It does nothing when
     * currentAd is null or of another class.
     */
    private void reportCurrentAdShown() {
        if (currentAd instanceof VivoNativeInterstitialAd) {
            AdShowTracker.track(adTokens.get(AdSourceType.VIVO));
        } else if (currentAd instanceof CsjInterstitialAd) {
            AdShowTracker.track(adTokens.get(AdSourceType.CSJ));
        } else if (currentAd instanceof GdtInterstitialAd) {
            AdShowTracker.track(adTokens.get(AdSourceType.GDT));
        } else if (currentAd instanceof KsInterstitialAd) {
            AdShowTracker.track(adTokens.get(AdSourceType.KS));
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (currentAd != null) {
            currentAd.showAd(activity);
        }
    }

    @Override
    public void onLoadFailed(AdError adError) {
        super.onLoadFailed(adError);
    }

    @Override
    public void onAdsLoaded(List<AdData> adItems, long localTimeStamp) {
        // Only the first element is null-checked.
        if (adItems.size() == 0 || adItems.get(0) == null) {
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", reportId, null, null));
            AdReportSender.removeCallbacks(loadController);
            return;
        }

        saveAdList(adItems);
        loadController.setCallback(innerListener);
        // Tells the controller how many items to expect before it decides on a winner.
        loadController.setPendingCount(adItems.size());

        // The item index i is recorded per type. If two items share a type, the later one replaces
        // the earlier in both the controller index and adSourceMap.
        for (int i = 0; i < adItems.size(); i++) {
            AdData adItem = adItems.get(i);
            int adType = AdTypeResolver.getSourceType(adItem);

            CachingInterstitialAd sourceAd = createAdSource(adType);
            // Items whose source cannot be built are skipped and get no request.
            if (sourceAd != null) {
                loadController.setTypeOrder(adType, i);
                adSourceMap.put(adType, sourceAd);
                sourceAd.setCallback(loadController);
                sourceAd.setPositionId(adParams.getPositionId());
                sourceAd.setReportId(reportId);
                sourceAd.requestAd(requestType, adItem, localTimeStamp);
            } else {
                loadController.onSkipped();
            }
        }

        // If every item was skipped, the load fails with 40218 and the pending timeout is
        // cancelled.
        if (adSourceMap.size() == 0) {
            AdReportSender.removeCallbacks(loadController);
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", reportId, null, null));
        }
    }

    @Override
    protected void notifyFailed(AdError adError) {
        // Only the first failure reaches the listener. innerListener.onFailed calls the listener
        // directly and bypasses this flag.
        if (adListener != null && !failReported) {
            failReported = true;
            adListener.onAdFailed(new VivoAdError(adError.getErrorCode(), adError.getErrorMsg()));
        }
    }

    @Override
    public int getPrice() {
        if (currentAd == null) {
            return -1001;
        }
        return currentAd.getPrice();
    }

    @Override
    public String getPriceLevel() {
        if (currentAd == null) {
            return "";
        }
        return currentAd.getPriceLevel();
    }

    @Override
    protected boolean isPreloadEnabled() {
        return true;
    }

    @Override
    public void loadAd() {
        requestType = 1;
        requestAds();
    }

    @Override
    public void preloadAd() {
        requestType = 2;
        requestAds();
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, int adnId, String winBidder) {
        if (currentAd != null) {
            currentAd.sendLossNotification(winPrice, lossReason, adnId, winBidder);
        }
    }

    @Override
    public void sendWinNotification(int price) {
        if (currentAd != null) {
            currentAd.sendWinNotification(price);
        }
    }

    @Override
    public void destroy() {
        if (currentAd != null) {
            currentAd.destroy();
        }
    }

    /**
     * Given to the load controller in onAdsLoaded, so it receives the controller's final choice or
     * failure.
     */
    private final AdLoadCallback innerListener = new AdLoadCallback() {

        @Override
        public void onSelected(Integer adType) {
            // adType comes from the controller. A type that is not in adSourceMap leaves currentAd
            // null and skips the setup below.
            currentAd = adSourceMap.get(adType);
            if (currentAd != null) {
                currentAd.setToken(sourceToken);
                // The caller's listeners are attached only here, so before a win no source reports
                // to adListener or mediaListener.
                currentAd.setCallback(null);
                currentAd.setAdListener(adListener);
                currentAd.setMediaListener(mediaListener);
                currentAd.setLoadTime(System.currentTimeMillis());
                currentAd.markReady();
                //vivo与快手的广告直接回调视频缓存完成
                if (currentAd instanceof VivoNativeInterstitialAd || currentAd instanceof KsInterstitialAd) {
                    if (mediaListener != null) {
                        mediaListener.onVideoCached();
                    }
                } else {
                    currentAd.onAdReadyCheck();
                }

                reportCurrentAdShown();
            }


            // Runs even when currentAd is null. The failure path passes null as the type.
            AdRequestTracker.destroyOthers(adType, adSourceMap);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            // The result tracker is notified after the listener, the same order as on success.
            if (adListener != null) {
                adListener.onAdFailed(new VivoAdError(errorCode, errorMsg));
            }

            AdRequestTracker.destroyOthers(null, adSourceMap);
        }

        @Override
        public void onReport(AdResponseData responseData) {
            // An empty token keeps the previous sourceToken.
            if (!TextUtils.isEmpty(responseData.token)) {
                sourceToken = responseData.token;
            }
            AdEventReporter.reportAggregationResult("1", responseData.sourceStatus, String.valueOf(responseData.expectedType), responseData.selectedType, responseData.price, responseData.token, responseData.positionId, responseData.requestId, responseData.errorCodes, true);
        }

    };
}
