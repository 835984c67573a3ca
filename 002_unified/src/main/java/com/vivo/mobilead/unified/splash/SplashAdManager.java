/*
 * Runs one splash request across several platform sources and forwards the winning source to the
 * app's listeners. load builds one source for each configured platform: VIVO whenever it is
 * configured, and the others only when their SDK is available and the orientation is 1. It makes
 * the shared AdResponseAggregator each source's callback, starts all sources and arms the waterfall
 * timeout. The waterfall answers through sourceCallback: on selection the chosen source becomes
 * currentAd and delivers its container, and on failure both listeners are told. Price, bid
 * notifications and destroy go to currentAd, with fixed defaults before any selection.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.mobilead.constants.platform.PlatformId;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdResponseAggregator;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.AdLoadCallback;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.util.AdConfigLoader;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdReportSender;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.AdSdkStatus;
import com.vivo.mobilead.util.AdShowTracker;
import com.vivo.mobilead.util.SplashPositionToken;

import java.util.HashMap;

public class SplashAdManager extends BaseSplashAd {
    /**
     * Built once from the position info at construction and sent with the source-request event.
     */
    private final String positionToken;
    /**
     * Keyed by platform id; holds every source that load started.
     */
    private SparseArray<AbstractSplashAd> sourceAds;
    private AdResponseAggregator waterfall;
    private AbstractSplashAd currentAd;
    private HashMap<Integer, AdSourceConfig> adParamsMap;

    public SplashAdManager(Context context, AdParams params, UnifiedVivoSplashAdListener listener, ProVivoSplashAdListener proListener) {
        super(context, params);
        super.unifiedListener = listener;
        super.proListener = proListener;
        sourceAds = new SparseArray<>();
        // Source configs keyed by platform id. When this is null or empty, load fails with 40212.
        adParamsMap = AdConfigLoader.getPositionConfigs(adParams.getPositionId());
        waterfall = new AdResponseAggregator(adParamsMap, requestToken, adParams.getPositionId());
        positionToken = SplashPositionToken.create(PositionManager.getInstance().getPosition(params.getPositionId()));
    }

    @Override
    public void load() {
        StringBuilder requestPlatformIds = new StringBuilder();
        if (adParamsMap != null && !adParamsMap.isEmpty()) {
            AdSourceConfig vivoParams = adParamsMap.get(PlatformId.VIVO);
            if (vivoParams != null) {
                // The VIVO source gets its own position id from the config and copies orientation,
                // floor price and the WeChat app id. The other sources get no WeChat app id.
                AdParams params = new AdParams.Builder(vivoParams.positionId)
                        .setSplashOrientation(adParams.getSplashOrientation())
                        .setFloorPrice(adParams.getFloorPrice())
                        .setWxAppid(adParams.getWxAppId())
                        .build();
                VivoSplashAd vivoSplashAd = new VivoSplashAd(context, params);
                sourceAds.put(PlatformId.VIVO, vivoSplashAd);
                requestPlatformIds.append(PlatformId.VIVO);
                requestPlatformIds.append(",");
            }

            AdSourceConfig csjParams = adParamsMap.get(PlatformId.CSJ);
            // Third-party sources are added only for orientation 1 and only when their SDK reports
            // available, so any other orientation leaves at most the VIVO source.
            if (AdSdkStatus.isCsjAvailable() && csjParams != null
                    && adParams.getSplashOrientation() == 1) {
                AdParams params = new AdParams.Builder(csjParams.positionId)
                        .setSplashOrientation(adParams.getSplashOrientation())
                        .setFloorPrice(adParams.getFloorPrice())
                        .build();
                CsjSplashAd csjSplashAd = new CsjSplashAd(context, params);
                sourceAds.put(PlatformId.CSJ, csjSplashAd);
                requestPlatformIds.append(PlatformId.CSJ);
                requestPlatformIds.append(",");
            }

            AdSourceConfig gdtParams = adParamsMap.get(PlatformId.GDT);
            if (AdSdkStatus.isGdtAvailable() && gdtParams != null
                    && adParams.getSplashOrientation() == 1) {
                AdParams params = new AdParams.Builder(gdtParams.positionId)
                        .setSplashOrientation(adParams.getSplashOrientation())
                        .setFloorPrice(adParams.getFloorPrice())
                        .build();
                GdtSplashAd gdtSplashAd = new GdtSplashAd(context, params);
                sourceAds.put(PlatformId.GDT, gdtSplashAd);
                requestPlatformIds.append(PlatformId.GDT);
                requestPlatformIds.append(",");
            }

            AdSourceConfig ksParams = adParamsMap.get(PlatformId.KS);
            if (AdSdkStatus.isKsAvailable() && ksParams != null &&
                    adParams.getSplashOrientation() == 1) {
                AdParams params = new AdParams.Builder(ksParams.positionId)
                        .setSplashOrientation(adParams.getSplashOrientation())
                        .setFloorPrice(adParams.getFloorPrice())
                        .build();
                KsSplashAd ksSplashAd = new KsSplashAd(context, params);
                sourceAds.put(PlatformId.KS, ksSplashAd);
                requestPlatformIds.append(PlatformId.KS);
                requestPlatformIds.append(",");
            }

            // Zero sources, for example a config holding only CSJ with orientation 2, fails with
            // 40212.
            int sourceNumber = sourceAds.size();
            if (sourceNumber <= 0) {
                failWithError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
                return;
            }
            waterfall.setCallback(sourceCallback);
            // The waterfall learns how many sources to expect before any of them starts.
            waterfall.setPendingCount(sourceNumber);
            // SparseArray.valueAt walks entries in ascending key order, so sources start sorted by
            // platform id. Null entries are skipped.
            for (int i = 0; i < sourceNumber; i++) {
                AbstractSplashAd source = sourceAds.valueAt(i);
                if (source == null) {
                    continue;
                }
                // Each source reports to the waterfall and shares the manager's request token,
                // position id and bidding mode, so its events line up with this request.
                source.setCallback(waterfall);
                source.setRequestToken(requestToken);
                source.setPositionId(adParams.getPositionId());
                source.setBiddingMode(isBiddingMode);
                source.load();
            }
            // Drops the trailing comma, for example "a,b," becomes "a,b". The string is never
            // empty here because at least one source was added.
            String platformIdString = requestPlatformIds.substring(0, requestPlatformIds.length() - 1);
            // The timeout is posted only after every source has started, using the same
            // load-timeout key 2 that CsjSplashAd uses.
            AdReportSender.postDelayed(waterfall, AdConfigLoader.getTimeout(2).longValue());
            AdEventReporter.reportRequest("3", platformIdString,
                    requestToken, adParams.getPositionId(), positionToken);
            return;
        }
        failWithError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
    }

    /**
     * Maps the class of currentAd to its typeNames entry. Any class not matched earlier falls
     * through to the KS name.
     */
    private void reportAdSource() {
        String requestPlatform;
        if (currentAd instanceof VivoSplashAd) {
            requestPlatform = typeNames.get(PlatformId.VIVO);
        } else if (currentAd instanceof CsjSplashAd) {
            requestPlatform = typeNames.get(PlatformId.CSJ);
        } else if (currentAd instanceof GdtSplashAd) {
            requestPlatform = typeNames.get(PlatformId.GDT);
        } else {
            requestPlatform = typeNames.get(PlatformId.KS);
        }
        AdShowTracker.track(requestPlatform);
    }

    /**
     * Notifies both listeners with the same code and message, then tells AdRequestTracker that no
     * platform won.
     */
    public void failWithError(int code, String errorMessage) {
        if (unifiedListener != null) {
            unifiedListener.onAdFailed(new VivoAdError(code, errorMessage));
        }
        if (super.proListener != null) {
            super.proListener.onAdFailed(new VivoAdError(code, errorMessage));
        }

        AdRequestTracker.destroyOthers(null, sourceAds);
    }

    /**
     * Destroys the base state first, then the selected source if there is one.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (currentAd != null) {
            currentAd.destroy();
        }
    }


    @Override
    public void sendLossNotification(int winnerPrice, int reason, int adnId, String adnName) {
        if (currentAd != null) {
            currentAd.sendLossNotification(winnerPrice, reason, adnId, adnName);
        }
    }

    @Override
    public void sendWinNotification(int price) {
        if (currentAd != null) {
            currentAd.sendWinNotification(price);
        }
    }

    @Override
    public String getPriceLevel() {
        if (currentAd == null) {
            return "";
        }
        return currentAd.getPriceLevel();
    }

    /**
     * Returns -1001 before any source is selected, a value distinct from CsjSplashAd's -3001
     * no-bid price.
     */
    @Override
    public int getPrice() {
        if (currentAd == null) {
            return -1001;
        }
        return currentAd.getPrice();
    }


    private AdLoadCallback sourceCallback = new AdLoadCallback() {
        @Override
        public void onSelected(Integer requestPlatform) {
            // Clearing the callback stops the chosen source's later reports from reaching the
            // waterfall. The source id, listeners and load time must be set before notifyAdReady,
            // because it uses the listeners. An unknown platform leaves currentAd null but still
            // reaches AdRequestTracker.
            currentAd = sourceAds.get(requestPlatform);
            if (currentAd != null) {
                currentAd.setToken(sourceId);
                currentAd.setCallback(null);
                currentAd.setListener(unifiedListener);
                currentAd.setProListener(proListener);
                currentAd.setLoadTime(System.currentTimeMillis());
                currentAd.notifyAdReady();
                reportAdSource();
            }
            AdRequestTracker.destroyOthers(requestPlatform, sourceAds);
        }

        @Override
        public void onFailed(int code, String errorMessage) {
            if (unifiedListener != null) {
                unifiedListener.onAdFailed(new VivoAdError(code, errorMessage));
            }

            if (proListener != null) {
                proListener.onAdFailed(new VivoAdError(code, errorMessage));
            }

            AdRequestTracker.destroyOthers(null, sourceAds);
        }

        @Override
        public void onReport(AdResponseData responseData) {
            // An empty source id in the response does not overwrite a previous value, although the
            // event below still sends the raw field.
            if (!TextUtils.isEmpty(responseData.token)) {
                sourceId = responseData.token;
            }
            AdEventReporter.reportAggregationResult("3", responseData.sourceStatus, String.valueOf(responseData.expectedType),
                    responseData.selectedType, responseData.price, responseData.token, responseData.positionId, responseData.requestId,
                    responseData.errorCodes, false);
        }
    };
}
