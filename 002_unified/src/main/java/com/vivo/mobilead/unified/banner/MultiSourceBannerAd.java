/*
 * Runs one banner request across several ad sources and shows only the winner. loadAds builds a
 * BaseBannerAd for each configured and available source, stores it in bannerAds by source type,
 * points it at a shared AdResponseAggregator and starts it. The aggregator answers through
 * SourceLoadCallback: onReport keeps the bid token and reports the bid, onSelected gives the
 * winning ad the user listener and releases the others, and onFailed fails the user listener.
 * destroy can arrive before selection, so the destroyed flag lets onSelected discard a late
 * winner.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.mobilead.config.source.AdSourceType;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.unified.base.AdResponseAggregator;
import com.vivo.mobilead.unified.base.AdLoadCallback;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdConfigLoader;
import com.vivo.mobilead.util.AdReportSender;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.AdSdkStatus;
import com.vivo.mobilead.util.AdShowTracker;
import com.vivo.mobilead.util.SplashPositionToken;

import java.util.HashMap;

public class MultiSourceBannerAd extends BannerAdCore {
    private BaseBannerAd selectedAd;
    private final String positionToken;
    private HashMap<Integer, AdSourceConfig> sourceConfigs;
    private AdResponseAggregator bidCoordinator;
    private SparseArray<BaseBannerAd> bannerAds;
    /**
     * destroy writes this flag and onSelected reads it. It is volatile so a write from one thread
     * is seen by the other.
     */
    private volatile boolean destroyed = false;
    private AdLoadCallback loadCallback = new SourceLoadCallback();

    class SourceLoadCallback implements AdLoadCallback {
        SourceLoadCallback() {
        }

        @Override
        public void onFailed(int code, String errorMsg) {
            UnifiedVivoBannerAdListener unifiedVivoBannerAdListener = MultiSourceBannerAd.this.userListener;
            if (unifiedVivoBannerAdListener != null) {
                unifiedVivoBannerAdListener.onAdFailed(new VivoAdError(code, errorMsg));
            }
            // Passes null as the kept type because no source won.
            AdRequestTracker.destroyOthers(null, MultiSourceBannerAd.this.bannerAds);
        }

        @Override
        public void onReport(AdResponseData responseData) {
            // An empty or null token leaves the previous bidToken in place.
            if (!TextUtils.isEmpty(responseData.token)) {
                MultiSourceBannerAd.this.bidToken = responseData.token;
            }
            // Reports the chosen type, position and price together with every failed source and
            // its reason.
            AdEventReporter.reportAggregationResult("2", responseData.sourceStatus, String.valueOf(responseData.expectedType), responseData.selectedType, responseData.price, responseData.token, responseData.positionId, responseData.requestId, responseData.errorCodes, false);
        }

        @Override
        public void onSelected(Integer type) {
            // Looks up the winner by its source type. A type with no entry gives null, and nothing
            // is shown.
            MultiSourceBannerAd.this.selectedAd = MultiSourceBannerAd.this.bannerAds.get(type.intValue());
            if (MultiSourceBannerAd.this.selectedAd != null) {
                // selectedAd is assigned before the flag is read. A destroy that ran earlier
                // therefore missed this ad, so it is destroyed here instead of shown.
                if (MultiSourceBannerAd.this.destroyed) {
                    MultiSourceBannerAd.this.selectedAd.destroy();
                } else {
                    MultiSourceBannerAd.this.selectedAd.setToken(MultiSourceBannerAd.this.bidToken);
                    // Detaches the coordinator so the winner no longer sends it bid results. Then
                    // the winner is wired to the user listener before notifyAdReady calls it.
                    MultiSourceBannerAd.this.selectedAd.setListener((AdBidListener) null);
                    MultiSourceBannerAd.this.selectedAd.setListener(MultiSourceBannerAd.this.userListener);
                    MultiSourceBannerAd.this.selectedAd.setLoadTime(System.currentTimeMillis());
                    MultiSourceBannerAd.this.selectedAd.notifyAdReady();
                    MultiSourceBannerAd.this.trackSelectedSource();
                }
            }
            // Runs on every path, so the losing sources are released even when the winner is
            // missing or discarded.
            AdRequestTracker.destroyOthers(type, MultiSourceBannerAd.this.bannerAds);
        }
    }

    /**
     * The requestId comes from the superclass and is shared with the coordinator and with every
     * source ad.
     */
    public MultiSourceBannerAd(Activity context, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        super(context, adParams);
        this.userListener = listener;
        this.sourceConfigs = AdConfigLoader.getPositionConfigs(adParams.getPositionId());
        this.positionToken = SplashPositionToken.create(PositionManager.getInstance().getPosition(adParams.getPositionId()));
        this.bannerAds = new SparseArray<>();
        this.bidCoordinator = new AdResponseAggregator(this.sourceConfigs, this.requestId, adParams.getPositionId());
    }

    // Reports the source type of the ad that won the bidding
    private void trackSelectedSource() {
        // Only these three subclasses are tracked. Any other type, or null, reports nothing.
        BaseBannerAd selected = this.selectedAd;
        if (selected instanceof BannerVivoAd) {
            AdShowTracker.track(this.typeNames.get(AdSourceType.DEFAULT));
        } else if (selected instanceof CsjBannerAd) {
            AdShowTracker.track(this.typeNames.get(AdSourceType.FEEDS));
        } else if (selected instanceof GdtBannerAd) {
            AdShowTracker.track(this.typeNames.get(AdSourceType.SHELL));
        }
    }

    @Override
    public void destroy() {
        // Set first, so an onSelected that arrives later destroys its winner instead of showing
        // it.
        this.destroyed = true;
        BaseBannerAd baseBannerAd = this.selectedAd;
        if (baseBannerAd != null) {
            // Clears the user listener before destroying, so the destroyed ad has no app listener
            // left to call.
            baseBannerAd.setListener((UnifiedVivoBannerAdListener) null);
            this.selectedAd.destroy();
        }
    }

    @Override
    public void loadAds() {
        // Collects the requested source types as text with a comma after each, for example "a,b,",
        // and the last comma is trimmed later.
        StringBuilder requestSourceLog = new StringBuilder();
        if (this.sourceConfigs.get(AdSourceType.DEFAULT) != null) {
            // Each source uses its own configured position id and inherits the refresh interval.
            // Only the default source also gets the Wx app id.
            AdParams adParams = new AdParams.Builder(this.sourceConfigs.get(AdSourceType.DEFAULT).positionId).setRefreshIntervalSeconds(this.adParams.getRefreshIntervalSeconds()).setWxAppid(this.adParams.getWxAppId()).build();
            BannerVivoAd vivoBanner = new BannerVivoAd(this.activity, adParams);
            this.bannerAds.put(AdSourceType.DEFAULT, vivoBanner);
            requestSourceLog.append(AdSourceType.DEFAULT);
            requestSourceLog.append(",");
        }
        // The feeds and shell sources need both a config entry and an available SDK. The default
        // source needs only a config entry.
        if (AdSdkStatus.isCsjAvailable() && this.sourceConfigs.get(AdSourceType.FEEDS) != null) {
            AdParams adParams = new AdParams.Builder(this.sourceConfigs.get(AdSourceType.FEEDS).positionId).setRefreshIntervalSeconds(this.adParams.getRefreshIntervalSeconds()).build();
            CsjBannerAd feedsBanner = new CsjBannerAd(this.activity, adParams);
            this.bannerAds.put(AdSourceType.FEEDS, feedsBanner);
            requestSourceLog.append(AdSourceType.FEEDS);
            requestSourceLog.append(",");
        }
        if (AdSdkStatus.isGdtAvailable() && this.sourceConfigs.get(AdSourceType.SHELL) != null) {
            AdParams adParams = new AdParams.Builder(this.sourceConfigs.get(AdSourceType.SHELL).positionId).setRefreshIntervalSeconds(this.adParams.getRefreshIntervalSeconds()).build();
            GdtBannerAd bannerAdShell = new GdtBannerAd(this.activity, adParams);
            this.bannerAds.put(AdSourceType.SHELL, bannerAdShell);
            requestSourceLog.append(AdSourceType.SHELL);
            requestSourceLog.append(",");
        }
        int size = this.bannerAds.size();
        if (size > 0) {
            // The callback and the expected source count are set before any source starts, so the
            // coordinator has both before the first bid can arrive.
            this.bidCoordinator.setCallback(this.loadCallback);
            this.bidCoordinator.setPendingCount(size);
            for (int i = 0; i < size; i++) {
                BaseBannerAd baseBannerAd = this.bannerAds.valueAt(i);
                if (baseBannerAd != null) {
                    // Each source sends its bid to the coordinator and is tagged with the outer
                    // position id and request id, not the ids of its own source.
                    baseBannerAd.setListener(this.bidCoordinator);
                    baseBannerAd.setPositionId(this.adParams.getPositionId());
                    baseBannerAd.setRequestId(this.requestId);
                    baseBannerAd.loadAds();
                }
            }
            // Hands the coordinator to AdReportSender with a delay read from the loaded config.
            AdReportSender.postDelayed(this.bidCoordinator, AdConfigLoader.getTimeout(3).longValue());
            // size > 0 means at least one type was appended, so the text ends in a comma and
            // dropping the last character stays in range. For example, "a,b," becomes "a,b".
            String requestSourceLogStr = requestSourceLog.substring(0, requestSourceLog.length() - 1);
            AdEventReporter.reportRequest("2", requestSourceLogStr, this.requestId, this.adParams.getPositionId(), this.positionToken);
            return;
        }
        // Reached when no source had both a config entry and, where needed, an available SDK. The
        // user listener then receives a configuration error.
        UnifiedVivoBannerAdListener unifiedVivoBannerAdListener = this.userListener;
        if (unifiedVivoBannerAdListener != null) {
            unifiedVivoBannerAdListener.onAdFailed(new VivoAdError(40212, "广告配置未获取，请杀掉进程重新进应用尝试"));
        }
    }
}
