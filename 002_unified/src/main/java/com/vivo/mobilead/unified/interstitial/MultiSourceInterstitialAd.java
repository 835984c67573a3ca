/*
 * Runs a bidding round for one interstitial position across up to four ad sources, then passes
 * calls on to the winner. startLoading builds one CachingInterstitialAd for each source that is
 * both configured and available, stores it in adsByType, makes the shared AdResponseAggregator its
 * callback, starts it and schedules the loader's timeout. The loader reports back through
 * loadCallback: onSelected picks the winner, hands it the app's listeners and marks it ready,
 * while onFailed reports failure. Price, notification, activity and release calls then go to
 * selectedAd and do nothing, or return fixed values, until a winner exists.
 */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.mediation.source.AdSourceType;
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
import com.vivo.mobilead.util.SplashPositionToken;

import java.util.HashMap;

public class MultiSourceInterstitialAd extends BaseInterstitialAd {
    private final String positionToken;
    /**
     * Source configs keyed by AdSourceType; a source is tried only if it has an entry here.
     */
    private HashMap<Integer, AdSourceConfig> adInfoMap;
    /**
     * Null until onSelected finds the given type in adsByType; every delegating method below
     * checks it.
     */
    private CachingInterstitialAd selectedAd;
    private AdResponseAggregator adLoader;
    private SparseArray<CachingInterstitialAd> adsByType;

    private AdLoadCallback loadCallback = new AdLoadCallback() {
        @Override
        public void onFailed(int code, String msg) {
            if (adListener != null) {
                adListener.onAdFailed(new VivoAdError(code, msg));
            }
            // Passes a null winner type so the tracker records the round as won by no source.
            AdRequestTracker.destroyOthers(null, adsByType);
        }

        @Override
        public void onReport(AdResponseData data) {
            // Keeps the earlier reportId when the response carries an empty one.
            if (!TextUtils.isEmpty(data.token)) {
                reportId = data.token;
            }
            AdEventReporter.reportAggregationResult("1", data.sourceStatus, String.valueOf(data.expectedType),
                    data.selectedType, data.price, data.token, data.positionId, data.requestId, data.errorCodes, false);
        }

        @Override
        public void onSelected(Integer adType) {
            // A type missing from adsByType leaves selectedAd null, so nothing is set up, but the
            // round is still closed at the end.
            selectedAd = adsByType.get(adType);
            if (selectedAd != null) {
                selectedAd.setReportId(reportId);
                // Detaches the loader so that later errors from the winner no longer reach the
                // bidding callback.
                selectedAd.setCallback(null);

                // The listeners must be handed over before markReady, or onAdReady would not reach
                // the app.
                selectedAd.setAdListener(adListener);
                selectedAd.setMediaListener(mediaListener);

                selectedAd.setLoadTime(System.currentTimeMillis());

                selectedAd.markReady();

                // Own and fourth sources report the video as cached at once; the others use the
                // ready/cached handshake, which fires onVideoCached once caching has also
                // completed.
                if (selectedAd instanceof VivoNativeInterstitialAd || selectedAd instanceof KsInterstitialAd) {
                    if (mediaListener != null) {
                        mediaListener.onVideoCached();
                    }
                } else {
                    selectedAd.onAdReadyCheck();
                }

                reportSelected();
            }
            AdRequestTracker.destroyOthers(adType, adsByType);
        }
    };

    /**
     * Picks the winner's id from typeNames by its concrete class; a winner of any other class is
     * not tracked.
     */
    private void reportSelected() {
        if (selectedAd instanceof VivoNativeInterstitialAd) {
            AdShowTracker.track(typeNames.get(AdSourceType.OWN));
        } else if (selectedAd instanceof CsjInterstitialAd) {
            AdShowTracker.track(typeNames.get(AdSourceType.SECOND_SOURCE));
        } else if (selectedAd instanceof GdtInterstitialAd) {
            AdShowTracker.track(typeNames.get(AdSourceType.THIRD_SOURCE));
        } else if (selectedAd instanceof KsInterstitialAd) {
            AdShowTracker.track(typeNames.get(AdSourceType.FOURTH_SOURCE));
        }
    }

    public MultiSourceInterstitialAd(Activity activity, AdParams adParams, UnifiedVivoInterstitialAdListener adListener) {
        super(activity, adParams);
        super.adListener = adListener;
        this.adInfoMap = AdConfigLoader.getPositionConfigs(adParams.getPositionId());
        this.positionToken = SplashPositionToken.create(PositionManager.getInstance().getPosition(adParams.getPositionId()));
        this.adsByType = new SparseArray<>();
        // The loader shares the source map and requestToken with the ads it will judge.
        adLoader = new AdResponseAggregator(adInfoMap, requestToken, adParams.getPositionId());
    }

    private void startLoading(int mode) {
        StringBuilder builder = new StringBuilder();

        // Only the own source gets floor price, app id and audio focus; the others are built from
        // their position id alone.
        if (adInfoMap.get(AdSourceType.OWN) != null) {
            AdParams adParams = new AdParams.Builder(adInfoMap.get(AdSourceType.OWN).positionId)
                    .setFloorPrice(this.adParams.getFloorPrice())
                    .setWxAppid(this.adParams.getWxAppId())
                    .setAudioFocus(this.adParams.getAudioFocus())
                    .build();
            VivoNativeInterstitialAd vivoAd = new VivoNativeInterstitialAd(activity, adParams);
            adsByType.put(AdSourceType.OWN, vivoAd);
            // Collects the requested types as a comma-separated list for the request report; the
            // trailing comma is cut off later.
            builder.append(AdSourceType.OWN)
                    .append(",");
        }

        // Other sources also need their SDK to be available, not just a config entry.
        if (AdSdkStatus.isCsjAvailable() && adInfoMap.get(AdSourceType.SECOND_SOURCE) != null) {
            AdParams adParams = new AdParams.Builder(adInfoMap.get(AdSourceType.SECOND_SOURCE).positionId)
                    .build();
            CsjInterstitialAd csjAd = new CsjInterstitialAd(activity, adParams);
            adsByType.put(AdSourceType.SECOND_SOURCE, csjAd);
            builder.append(AdSourceType.SECOND_SOURCE)
                    .append(",");
        }

        if (AdSdkStatus.isGdtAvailable() && adInfoMap.get(AdSourceType.THIRD_SOURCE) != null) {
            AdParams adParams = new AdParams.Builder(adInfoMap.get(AdSourceType.THIRD_SOURCE).positionId)
                    .build();
            GdtInterstitialAd thirdAd = new GdtInterstitialAd(activity, adParams);
            adsByType.put(AdSourceType.THIRD_SOURCE, thirdAd);
            builder.append(AdSourceType.THIRD_SOURCE)
                    .append(",");
        }

        if (AdSdkStatus.isKsAvailable() && adInfoMap.get(AdSourceType.FOURTH_SOURCE) != null) {
            AdParams adParams = new AdParams.Builder(adInfoMap.get(AdSourceType.FOURTH_SOURCE).positionId)
                    .build();
            KsInterstitialAd fourthAd = new KsInterstitialAd(activity, adParams);
            adsByType.put(AdSourceType.FOURTH_SOURCE, fourthAd);
            builder.append(AdSourceType.FOURTH_SOURCE)
                    .append(",");
        }

        int length = adsByType.size();
        int count = 0;
        if (length > 0) {
            adLoader.setCallback(loadCallback);
            // Tells the loader how many sources take part in this round.
            adLoader.setPendingCount(length);
            // SparseArray iterates in ascending key order, so sources start in type order rather
            // than insertion order.
            for (; count < length; count ++) {
                CachingInterstitialAd cur = adsByType.valueAt(count);
                if (cur != null) {
                    // Every source reports its bid result to the loader, which then calls
                    // loadCallback.
                    cur.setCallback(adLoader);
                    cur.setPositionId(adParams.getPositionId());
                    cur.setRequestToken(requestToken);
                    cur.loadAd(mode);
                }
            }
            // Arms the loader's timeout after all sources have started.
            AdReportSender.postDelayed(adLoader, AdConfigLoader.getTimeout(4).longValue());
            // Cutting the last character is safe here because length > 0 means at least one type
            // and its comma were appended.
            AdEventReporter.reportRequest("1", builder.substring(0, builder.length() - 1),
                    requestToken,
                    adParams.getPositionId(), positionToken);
        } else {
            // No source was configured or available, so the load fails at once with code 40212.
            if(adListener != null){
                adListener.onAdFailed(new VivoAdError(40212, "广告配置未获取，请杀掉进程重新进应用尝试"));
            }
        }
    }

    @Override
    public void attachActivity(Activity activity) {
        if (selectedAd != null) {
            selectedAd.attachActivity(activity);
        }
    }

    @Override
    public int getPrice() {
        // Returns -1001 until a winner is chosen.
        return selectedAd == null ? -1001 : selectedAd.getPrice();
    }

    @Override
    public void loadPrimary() {
        // The mode given here is passed to every source's loadAd.
        startLoading(0x01);
    }

    @Override
    public void loadSecondary() {
        startLoading(0x02);
    }

    @Override
    public String getPriceLevel() {
        return selectedAd == null ? "" : selectedAd.getPriceLevel();
    }

    @Override
    public void release() {
        // Only the winner is released here; the other entries in adsByType are not touched by this
        // method.
        if (selectedAd != null) {
            selectedAd.release();
        }
    }

    @Override
    public void sendLossNotification(int win, int reason, int adnType, String adnId) {
        if (selectedAd != null) {
            selectedAd.sendLossNotification(win, reason, adnType, adnId);
        }
    }

    @Override
    public void sendWinNotification(int price) {
        if (selectedAd != null) {
            selectedAd.sendWinNotification(price);
        }
    }

    // The dispatcher's entry names map onto this class's own.
    @Override
    public void loadAd(int mode) {
        startLoading(mode);
    }

    @Override
    public void showAd(Activity activity) {
        attachActivity(activity);
    }

    @Override
    public void destroy() {
        release();
    }
}
