package com.vivo.mobilead.core;

import android.content.Context;
import android.util.SparseArray;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.NetworkHelper;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Root of every ad object. loadAds (or an aggregating entry) calls fetchAds, which asks the ad
 * server on a worker thread and ends in onLoadSuccess or onLoadFailed.
 */
public abstract class BaseAd {
    protected Context context;
    protected AdParams adParams;
    /**
     * One new id per ad object, read under the names its files use.
     */
    protected String requestId;
    protected String reportId;
    protected String requestToken;
    protected String token;
    /**
     * The position reported and asked for: the app's position, or the aggregating parent's.
     */
    protected String positionId;
    protected boolean preload;
    protected long loadTime;
    protected List<AdData> adList;
    /**
     * Source type -> the token of that source's entry in the server's answer.
     */
    protected SparseArray<String> adTokens = new SparseArray<>();
    /**
     * Fixed table source type -> source name.
     */
    protected SparseArray<String> typeNames = new SparseArray<>();
    protected int reportSource;
    protected String reportExtra = "";
    protected String reportTag = "";

    public BaseAd(Context context, AdParams adParams) {
        this.context = context;
        this.adParams = adParams;
        String id = UUID.randomUUID().toString();
        requestId = id;
        reportId = id;
        requestToken = id;
        token = id;
        positionId = adParams.getPositionId();
        typeNames.put(AdSource.VIVO, "vivo");
        typeNames.put(AdSource.CSJ, "csj");
        typeNames.put(AdSource.GDT, "gdt");
        typeNames.put(AdSource.KS, "ks");
    }

    /**
     * The ad kind: 2 splash, 3 banner, 4 interstitial, 5 reward video.
     */
    protected abstract int getAdType();

    public void loadAds() {
        prepare();
        fetchAds(1, 1, -1, false, new HashMap<String, String>());
    }

    protected void prepare() {
    }

    protected String getTypeName() {
        return AdRequestTracker.getTypeName(getAdType());
    }

    protected int getSubType() {
        return 0;
    }

    protected boolean isAggregation() {
        return false;
    }

    /**
     * Whether a preload request (type 2) marks this ad as preloaded.
     */
    protected boolean isPreloadSupported() {
        return false;
    }

    /**
     * Asks the ad server for adCount ads of this position, sending the third-party bidding tokens.
     * Request type 1 is a load, 2 a preload.
     */
    public void fetchAds(final int requestType, final int adCount, final int materialType, final boolean bidding,
                         final HashMap<String, String> tokens) {
        if (requestType == 2 && isPreloadSupported()) {
            preload = true;
        }
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                long startTime = System.currentTimeMillis();
                JSONObject body = new JSONObject();
                try {
                    body.put("positionId", positionId);
                    body.put("requestId", requestId);
                    body.put("requestType", requestType);
                    body.put("adCount", adCount);
                    body.put("adType", getAdType());
                    body.put("materialType", materialType);
                    body.put("bidding", bidding);
                    body.put("tokens", new JSONObject(tokens == null ? new HashMap<String, String>() : tokens));
                } catch (Exception e) {
                    com.vivo.mobilead.util.VADLog.print(e);
                }
                JSONObject answer = NetworkHelper.post("/ads", body);
                if (answer == null) {
                    onLoadFailed(new AdError(402117, "广告请求超时，请检查网络", requestId, null, null));
                    return;
                }
                int code = answer.optInt("code", -1);
                if (code != 0) {
                    onLoadFailed(new AdError(code, answer.optString("msg"), requestId, null, null));
                    return;
                }
                List<AdData> ads = new ArrayList<>();
                JSONArray array = answer.optJSONArray("ads");
                for (int i = 0; array != null && i < array.length(); i++) {
                    ads.add(new AdData(array.optJSONObject(i), requestId));
                }
                onLoadSuccess(ads, startTime);
            }
        });
    }

    public void onLoadSuccess(List<AdData> ads, long bidTime) {
    }

    /**
     * Sends the load-failed event; the kind bases hand the error on.
     */
    public void onLoadFailed(AdError error) {
        AdEventReporter.reportLoadFailed(error, positionId, adParams.getSourceAppend(), getTypeName(),
                getSubType(), reportSource, 1, reportExtra, AdSource.VIVO.intValue(), reportTag, isAggregation());
    }

    /**
     * Keeps the server's answer and the token of each source's entry.
     */
    protected void saveAdList(List<AdData> ads) {
        adList = ads;
        adTokens.clear();
        for (AdData ad : ads) {
            if (ad != null) {
                adTokens.put(ad.getSourceType(), ad.getToken());
            }
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void destroy() {
    }
}
