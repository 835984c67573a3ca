/*
 * Coordinates one reward-video request across several ad sources and settles on a single item to
 * show. requestAd runs on a worker thread: it gathers bidding tokens from each third-party SDK
 * that is present, builds a colon-separated status coding, reports the request and arms a shared
 * timeout reporter. When the response arrives, prepareAds creates one RewardVideoAdItem per usable
 * source, registers it in adsByType and with that reporter, and starts its load. The reporter is
 * given adListener as its callback, and onSelected stores the chosen item in currentAd. All later
 * price, bid-notification, show and destroy calls delegate to currentAd.
 */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.ad.model.AdData;
import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.unified.base.AdLoadCallback;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdResponseAggregator;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdConfigLoader;
import com.vivo.mobilead.util.AdTypeResolver;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdReportSender;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.AdSdkStatus;
import com.vivo.mobilead.util.AdShowTracker;
import com.vivo.mobilead.util.CsjSdkChecker;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.GdtSdkChecker;
import com.vivo.mobilead.util.KsSdkChecker;
import com.vivo.mobilead.util.SplashPositionToken;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.util.HashMap;
import java.util.List;

public class UnifiedRewardVideoAd extends RewardVideoAdBase {
    /**
     * Keyed by the AdTypeResolver.getSourceType value of each response entry, which is also the type
     * later passed to adListener.onSelected; a second entry with the same source replaces the
     * first, because SparseArray.put overwrites.
     */
    private SparseArray<RewardVideoAdItem> adsByType;

    /**
     * One reporter is shared by every item and receives adListener as its callback, so results
     * from all sources end up in the same onSelected or onFailed.
     */
    private AdResponseAggregator reporter;

    private HashMap<Integer, AdSourceConfig> adMap;

    /**
     * Stays null until adListener.onSelected finds a matching item; until then getPrice returns
     * -1001, getPriceLevel returns an empty string, and show and the bid notifications do nothing.
     */
    private RewardVideoAdItem currentAd;

    private final String positionToken;

    /**
     * Makes reportError forward only the first error for the lifetime of this instance.
     */
    private boolean errorReported = false;

    public UnifiedRewardVideoAd(Context context, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        super(context, adParams);
        super.listener = listener;
        // The AdSource.VIVO entry is required by requestAd; every other source is optional and
        // simply skipped when its entry is absent.
        adMap = AdConfigLoader.getPositionConfigs(adParams.getPositionId());
        positionToken = SplashPositionToken.create(PositionManager.getInstance().getPosition(adParams.getPositionId()));
        adsByType = new SparseArray<>();
        reporter = new AdResponseAggregator(adMap, token, adParams.getPositionId());
    }

    @Override
    protected boolean isPreloadSupported() {
        return true;
    }

    @Override
    public void requestAd() {
        // Token collection and reporting run off the caller's thread, so requestAd returns at once
        // and every outcome, including the missing-config failure, arrives through listener.
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                StringBuilder slotIds = new StringBuilder();
                HashMap<String, String> tokens = new HashMap<>();
                StringBuilder codings = new StringBuilder();

                AdSourceConfig vivoConfig = adMap.get(AdSource.VIVO);
                // Without a positionId for AdSource.VIVO the request stops with 40212 before any
                // report is sent or the timeout is armed.
                if (null == vivoConfig || TextUtils.isEmpty(vivoConfig.positionId)) {
                    if (listener != null) {
                        listener.onAdFailed(
                                new VivoAdError(40212,
                                        "广告配置未获取，请杀掉进程重新进应用尝试"));
                    }
                    return;
                }
                // slotIds always starts with the AdSource.VIVO value; each other source whose SDK
                // and config are both present adds ",<its value>".
                slotIds.append(AdSource.VIVO);

                AdSourceConfig csjExpConfig = adMap.get(AdSource.CSJ);
                if (AdSdkStatus.isCsjAvailable() && null != csjExpConfig) {
                    tokens.putAll(CsjSdkChecker.getTokens(csjExpConfig.positionId, 7));
                    slotIds.append(",").append(AdSource.CSJ);
                }

                // A coding is appended even when the SDK or config is absent, so codings always
                // has three fields in CSJ:GDT:KS order, e.g. "0:5002:5003" when only CSJ produced
                // a token, GDT has no config and the KS SDK is missing.
                codings.append(checkCsjStatus(csjExpConfig, tokens));

                AdSourceConfig gdtConfig = adMap.get(AdSource.GDT);
                if (AdSdkStatus.isGdtAvailable() && null != gdtConfig) {
                    tokens.putAll(GdtSdkChecker.getTokens(gdtConfig.positionId));
                    slotIds.append(",").append(AdSource.GDT);
                }
                codings.append(":").append(checkGdtStatus(gdtConfig, tokens));

                AdSourceConfig ksConfig = adMap.get(AdSource.KS);
                if (AdSdkStatus.isKsAvailable() && null != ksConfig) {
                    tokens.putAll(KsSdkChecker.getTokens(ksConfig.positionId));
                    slotIds.append(",").append(AdSource.KS);
                }

                codings.append(":").append(checkKsStatus(ksConfig, tokens));

                fetchAds(2, 1, -1, false, tokens);

                // Arms the shared reporter after AdConfigLoader.getTimeout(5); prepareAds removes
                // it again when the response holds no ad or no item could be built.
                AdReportSender.postDelayed(reporter, AdConfigLoader.getTimeout(5));

                AdEventReporter.reportRequest(
                        "9",
                        slotIds.toString(),
                        token,
                        adParams.getPositionId(),
                        1,
                        positionToken,
                        true,
                        codings.toString()
                );
            }
        });
    }

    /**
     * Checks run in a fixed order and the first match wins: a non-empty "gdtToken" gives "0" even
     * without config, then a missing config or positionId gives "5002", a missing SDK "5003", an
     * SDK that is not ready "5004", and anything else "5001".
     */
    private static String checkGdtStatus(AdSourceConfig gdtConfig, HashMap<String, String> tokens) {
        String gdtCoding;
        if (tokens != null && !TextUtils.isEmpty(tokens.get("gdtToken"))) {
            gdtCoding = "0";
        } else if (gdtConfig == null || TextUtils.isEmpty(gdtConfig.positionId)) {
            gdtCoding = "5002";
        } else {
            if (!AdSdkStatus.isGdtAvailable()) {
                gdtCoding = "5003";
            } else {
                if (!GdtSdkChecker.isReady()) {
                    gdtCoding = "5004";
                } else {
                    gdtCoding = "5001";
                }
            }
        }
        return gdtCoding;
    }

    /**
     * Same order of checks as checkGdtStatus, keyed on "ksToken" and the KS SDK checks.
     */
    private static String checkKsStatus(AdSourceConfig ksConfig, HashMap<String, String> tokens) {
        String ksCoding;
        if (tokens != null && !TextUtils.isEmpty(tokens.get("ksToken"))) {
            ksCoding = "0";
        } else if (ksConfig == null || TextUtils.isEmpty(ksConfig.positionId)) {
            ksCoding = "5002";
        } else {
            if (!AdSdkStatus.isKsAvailable()) {
                ksCoding = "5003";
            } else {
                if (!KsSdkChecker.isReady()) {
                    ksCoding = "5004";
                } else {
                    ksCoding = "5001";
                }
            }
        }
        return ksCoding;
    }

    /**
     * Same order of checks as checkGdtStatus, keyed on "csjToken" and the CSJ SDK checks.
     */
    private static String checkCsjStatus(AdSourceConfig csjConfig, HashMap<String, String> tokens) {
        String csjCoding;
        if (tokens != null && !TextUtils.isEmpty(tokens.get("csjToken"))) {
            csjCoding = "0";
        } else if (csjConfig == null || TextUtils.isEmpty(csjConfig.positionId)) {
            csjCoding = "5002";
        } else {
            if (!AdSdkStatus.isCsjAvailable()) {
                csjCoding = "5003";
            } else {
                if (!CsjSdkChecker.isReady()) {
                    csjCoding = "5004";
                } else {
                    csjCoding = "5001";
                }
            }
        }
        return csjCoding;
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, int winnerType, String adnId) {
        // Bid results reach only the selected item; calls that come before onSelected are dropped.
        if (currentAd != null) {
            currentAd.sendLossNotification(winPrice, lossReason, winnerType, adnId);
        }
    }

    @Override
    public void sendWinNotification(int price) {
        if (currentAd != null) {
            currentAd.sendWinNotification(price);
        }

    }

    @Override
    public int getPrice() {
        if (currentAd == null) {
            return -1001;
        } else {
            return currentAd.getPrice();
        }
    }

    @Override
    public String getPriceLevel() {
        if (currentAd == null) {
            return "";
        } else {
            return currentAd.getPriceLevel();
        }
    }

    @Override
    public void prepareAds(List<AdData> adWrapList, final long responseTimeStamp) {
        // An empty response reports 40218 and cancels the pending timeout reporter, so no later
        // callback comes from it.
        if (adWrapList.size() == 0 || adWrapList.get(0) == null) {
            onError(new AdError(40218, "没有广告，建议过一会儿重试", token, null, null));
            AdReportSender.removeCallbacks(reporter);
            return;
        }
        // The list is kept first, before the reporter is configured and any item
        // starts loading.
        saveAdList(adWrapList);
        reporter.setCallback(adListener);
        // The count is the full list size; each entry for which createAdByType returns null is
        // taken off it in the loop.
        reporter.setPendingCount(adWrapList.size());
        // index is the position in the original list and also counts skipped entries, e.g. for
        // [unsupported source, GDT] the GDT item is registered with index 1.
        int index = 0;
        for (final AdData adWrap : adWrapList) {
            final int adType = AdTypeResolver.getSourceType(adWrap);
            RewardVideoAdItem item = createAdByType(adType);
            if (item != null) {
                reporter.setTypeOrder(adType, index);
                adsByType.put(adType, item);
                item.setBidListener(reporter);
                item.setPositionId(adParams.getPositionId());
                item.setToken(token);
                item.loadAd(adWrap, responseTimeStamp);
            } else {
                reporter.onSkipped();
            }

            index++;
        }

        // Reached when no entry produced an item, for example when every source is disabled or
        // unknown; the pending timeout reporter is cancelled as for an empty response.
        if (adsByType.size() == 0) {
            AdReportSender.removeCallbacks(reporter);
            onError(new AdError(40218, "没有广告，建议过一会儿重试", token, null, null));
        }
    }

    /**
     * Returns null when the source is unknown, its config entry is missing, its reward support is
     * disabled, or, for KS, when the screen is not in portrait; a null skips that entry in
     * prepareAds.
     */
    private RewardVideoAdItem createAdByType(int adType) {
        if (adType == AdSource.VIVO.intValue()) {
            AdSourceConfig vivoConfig = adMap.get(AdSource.VIVO);
            if (vivoConfig != null) {
                // Only the AdSource.VIVO item inherits floor price, wx app id, mute and audio
                // focus from the caller's params; the other sources get only their positionId.
                AdParams adParams = new AdParams.Builder(vivoConfig.positionId)
                        .setFloorPrice(this.adParams.getFloorPrice())
                        .setWxAppid(this.adParams.getWxAppId())
                        .setVideoPlayMute(this.adParams.getVideoPlayMute())
                        .setAudioFocus(this.adParams.getAudioFocus())
                        .build();
                return new ThirdRewardVideoAdWrap(context, adParams);
            }
        } else if (adType == AdSource.CSJ.intValue()) {
            AdSourceConfig csjExpConfig = adMap.get(AdSource.CSJ);
            if (AdSdkStatus.isCsjAvailable() && csjExpConfig != null) {
                AdParams adParams = new AdParams.Builder(csjExpConfig.positionId)
                        .build();
                return new CsjRewardVideoAdWrap(context, adParams);
            }

        } else if (adType == AdSource.GDT.intValue()) {
            AdSourceConfig gdtConfig = adMap.get(AdSource.GDT);
            if (AdSdkStatus.isGdtAvailable() && gdtConfig != null) {
                AdParams adParams = new AdParams.Builder(gdtConfig.positionId)
                        .build();
                return new GdtRewardVideoAdWrap(context, adParams);
            }

        } else if (adType == AdSource.KS.intValue()) {
            AdSourceConfig ksConfig = adMap.get(AdSource.KS);
            if (AdSdkStatus.isKsAvailable() && ksConfig != null && DensityUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                AdParams adParams = new AdParams.Builder(ksConfig.positionId)
                        .build();
                return new KsRewardVideoAdWrap(context, adParams);
            }
        }

        return null;
    }

    @Override
    public void show(Activity activity) {
        if (currentAd != null) {
            try {
                currentAd.show(activity);
            } catch (Exception e) {
                // A failing show does not propagate: RewardVideoStatus is marked unavailable and
                // 402128 goes to listener instead.
                RewardVideoStatus.getInstance().setAvailable(false);
                if (listener != null) {
                    listener.onAdFailed(new VivoAdError(402128, "视频播放出错，建议重试"));
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Only currentAd is destroyed here; the other items are only dropped from adsByType.
        super.destroy();
        if (adsByType != null) {
            adsByType.clear();
        }
        if (currentAd != null) {
            currentAd.destroy();
        }
    }

    private AdLoadCallback adListener = new AdLoadCallback() {
        @Override
        public void onSelected(Integer type) {
            // If no item is registered for type, currentAd becomes null, setup is skipped, and
            // only destroyOthers runs.
            currentAd = adsByType.get(type);
            if (currentAd != null) {
                currentAd.setRequestId(requestId);
                // Clears the bid listener and points the item at this wrapper's listener and
                // mediaListener, so its events go straight to the caller.
                currentAd.setBidListener(null);
                currentAd.setRewardVideoAdListener(listener);
                currentAd.setMediaListener(mediaListener);
                currentAd.setLoadTime(System.currentTimeMillis());
                currentAd.onSelected();

                // For AdSource.VIVO and KS items, onVideoCached is raised on mediaListener at
                // selection; the others get onReady.
                if (currentAd instanceof ThirdRewardVideoAdWrap || currentAd instanceof KsRewardVideoAdWrap) {
                    if (mediaListener != null) {
                        mediaListener.onVideoCached();
                    }
                }
                else {
                    currentAd.onReady();
                }

                RewardVideoStatus.getInstance().setLoadTime(System.currentTimeMillis());
                reportCacheStatus();
            }

            // Passes the winning type so that every other item in adsByType is handed to
            // destroyOthers; onFailed passes null instead.
            AdRequestTracker.destroyOthers(type, adsByType);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            if (listener != null) {
                listener.onAdFailed(new VivoAdError(errorCode, errorMsg));
            }
            AdRequestTracker.destroyOthers(null, adsByType);
        }

        @Override
        public void onReport(AdResponseData adResponseData) {
            // An empty requestId keeps the previous one, which onSelected later copies into the
            // selected item.
            if (!TextUtils.isEmpty(adResponseData.requestId)) {
                UnifiedRewardVideoAd.this.requestId = adResponseData.requestId;
            }

            AdEventReporter.reportAggregationResult(
                    "9",
                    adResponseData.sourceStatus,
                    String.valueOf(adResponseData.expectedType),
                    adResponseData.selectedType,
                    adResponseData.price,
                    adResponseData.token,
                    adResponseData.positionId,
                    adResponseData.requestId,
                    adResponseData.errorCodes,
                    true
            );
        }
    };

    @Override
    protected void reportError(AdError error) {
        if (this.listener != null) {
            if (!errorReported) {
                errorReported = true;
                this.listener.onAdFailed(new VivoAdError(error.getErrorCode(), error.getErrorMsg()));
            }
        }
    }

    private void reportCacheStatus() {
        String slotId;

        // Only AdSource.VIVO, CSJ and GDT items are tracked; KS and any other item return without
        // tracking.
        if (currentAd instanceof ThirdRewardVideoAdWrap) {
            slotId = adTokens.get(AdSource.VIVO);
        } else if (currentAd instanceof CsjRewardVideoAdWrap) {
            slotId = adTokens.get(AdSource.CSJ);
        } else if (currentAd instanceof GdtRewardVideoAdWrap) {
            slotId = adTokens.get(AdSource.GDT);
        } else {
            return;
        }

        AdShowTracker.track(slotId);
    }

    @Override
    public void onError(AdError error) {
        super.onError(error);
    }
}
