/*
 * Gathers load results from several ad sources for one request and decides which source wins. Each
 * source calls onResult once. When the pending count reaches zero, or when this runnable is run
 * first from a delayed post, safelyRun picks a winner and reports to the AdLoadCallback. running
 * ensures the decision happens once and that later results are dropped. The winner is the first
 * successful source in the VIVO response's preferred order, otherwise a weighted random pick among
 * successful sources of the best priority. A separate weighted pick over all configured sources
 * fills expectedType.
 */
package com.vivo.mobilead.unified.base;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.constant.AggregationConstants.LoadStatus;
import com.vivo.mobilead.listener.AdBidListener;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.util.AdReportSender;
import com.vivo.mobilead.util.SplashReportBuilder;
import com.vivo.mobilead.util.TaskExecutor;
import com.vivo.mobilead.util.thread.SafeRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class AdResponseAggregator extends SafeRunnable implements AdBidListener {

    /**
     * Starts at the number of configured sources; setPendingCount replaces it with the number of
     * entries, and onSkipped takes off each that no source loads.
     */
    private AtomicInteger pendingCount;
    /**
     * Per-source status strings keyed by type, pre-filled as failed with the timeout message so
     * sources that never answer still appear in sourceStatus.
     */
    private SparseArray<String> sourceStatus;
    private AdLoadCallback callback;
    /**
     * Cleared on the first run, and volatile so onResult calls on other threads see the decision.
     */
    private volatile boolean running = true;
    private List<SplashReportBuilder> responses = new ArrayList<>(3);
    private HashMap<Integer, AdSourceConfig> positionInfos;
    private AdResponseData result;
    /**
     * Taken from the VIVO response, and null until that response arrives.
     */
    private int[] preferredAdTypes;
    /**
     * These two start as the timeout values, but each failed response overwrites them, so
     * callback.onFailed reports the last failure seen, or the timeout if none failed.
     */
    private String timeoutMessage = "聚合广告请求超时";
    private int timeoutCode = 402115;
    private final SparseIntArray typeOrder = new SparseIntArray();

    public AdResponseAggregator(HashMap<Integer, AdSourceConfig> positionInfos, String requestId, String positionId) {
        this.positionInfos = positionInfos;
        this.sourceStatus = new SparseArray<>();
        this.pendingCount = new AtomicInteger(positionInfos.size());
        this.result = buildResult(requestId, positionId);
        // Runs in the constructor, so every pre-filled entry uses the default timeout message.
        putTimeoutStatus(positionInfos);
    }

    // Prefers the first successful source in the preferred order, otherwise a weighted pick.
    private int selectAdType() {
        if (responses.size() > 0) {
            int selectedType = -1;
            if (preferredAdTypes != null && preferredAdTypes.length > 0) {
                // The outer loop is over preferred types, so preference order decides, not arrival
                // order: with preferred [CSJ, VIVO] and both successful, CSJ wins.
                for (int type : preferredAdTypes) {
                    for (SplashReportBuilder response : responses) {
                        if (response.isSuccess() && response.getSourceType() == type) {
                            selectedType = response.getSourceType();
                            break;
                        }
                    }
                    if (selectedType != -1) {
                        break;
                    }
                }
            }
            if (selectedType != -1) {
                result.selectedType = selectedType;
            } else {
                result.selectedType = selectByWeight(responses);
                if (result.selectedType == -1) {
                    // Reached when no successful source has a config; the first response's type is
                    // used even though it failed, and safelyRun then reports that failure.
                    result.selectedType = responses.get(0).getSourceType();
                }
            }
        }
        return result.selectedType;
    }

    // Weighted random pick among successful sources of the best priority level.
    private int selectByWeight(List<SplashReportBuilder> responses) {
        int adType = -1;
        if (responses != null && responses.size() > 0) {
            // A lower priority value is better; the smallest value among successful sources sets
            // bestLevel.
            int bestLevel = Integer.MAX_VALUE;
            List<AdSourceConfig> available = new ArrayList<>();
            for (SplashReportBuilder r : responses) {
                AdSourceConfig pi = positionInfos.get(r.getSourceType());
                if (r.isSuccess() && pi != null) {
                    available.add(pi);
                    if (bestLevel > pi.priority) {
                        bestLevel = pi.priority;
                    }
                }
            }
            if (available.size() > 0) {
                float totalWeight = 0;
                List<AdSourceConfig> best = new ArrayList<>();
                for (AdSourceConfig pi : available) {
                    if (pi.priority == bestLevel) {
                        totalWeight += pi.weight;
                        best.add(pi);
                    }
                }
                // With weights too small to draw from (a total under 0.01), the first of them wins.
                if (best.size() == 1 || (int) (totalWeight * 100) <= 0) {
                    return best.get(0).sourceType;
                } else {
                    // Weights are scaled by 100 and truncated for the draw. With weights 0.3 and
                    // 0.7 the draw is 0..99: the first source takes draws up to 30 and the second
                    // up to 100, so a draw of 45 picks the second.
                    int rand = new Random().nextInt((int) (totalWeight * 100));
                    int cumulative = 0;
                    for (AdSourceConfig pi : best) {
                        cumulative += pi.weight * 100;
                        if (rand <= cumulative) {
                            return pi.sourceType;
                        }
                    }
                }
            }
        }
        // -1 means no successful source had a config entry.
        return adType;
    }

    private AdResponseData buildResult(String requestId, String positionId) {
        AdResponseData data = new AdResponseData();
        data.requestId = requestId;
        data.positionId = positionId;
        return data;
    }

    private void putTimeoutStatus(HashMap<Integer, AdSourceConfig> positionInfos) {
        for (Map.Entry<Integer, AdSourceConfig> entry : positionInfos.entrySet()) {
            // Entry format is type:status:message, where status comes from LoadStatus and the
            // message is the timeout text until the source answers.
            sourceStatus.put(entry.getKey(), entry.getKey()
                    + ":" + LoadStatus.FAILED
                    + ":" + timeoutMessage
            );
        }
    }

    // Weighted random pick among all configured sources of the best priority level.
    private void assignFallbackAd() {
        // Same priority and weight rule as selectByWeight, but over every configured source
        // regardless of outcome; it only fills result.expectedType.
        int bestLevel = 10000000;
        for (Map.Entry<Integer, AdSourceConfig> entry : positionInfos.entrySet()) {
            if (bestLevel > entry.getValue().priority) {
                bestLevel = entry.getValue().priority;
            }
        }

        List<AdSourceConfig> rankedInfos = new ArrayList<>();
        float totalWeight = 0L;
        for (Map.Entry<Integer, AdSourceConfig> entry : positionInfos.entrySet()) {
            AdSourceConfig info = entry.getValue();
            if (info.priority == bestLevel) {
                totalWeight += info.weight;
                rankedInfos.add(info);
            }
        }

        int adType = -1;
        if (rankedInfos.size() == 1) {
            adType = rankedInfos.get(0).sourceType;
        } else if ((int) (totalWeight * 100) > 0) {
            int cumulative = 0;
            int rand = new Random().nextInt((int) (totalWeight * 100));
            for (AdSourceConfig info : rankedInfos) {
                cumulative += info.weight * 100;
                if (rand <= cumulative) {
                    adType = info.sourceType;
                    break;
                }
            }
        }
        result.expectedType = adType;
    }

    /**
     * Records the index of a source type's entry in the server's list.
     */
    public void setTypeOrder(int type, int index) {
        typeOrder.put(type, index);
    }

    public void setPendingCount(int count) {
        // Replaces the counter rather than adjusting it, so it must be called before any onResult
        // arrives.
        this.pendingCount = new AtomicInteger(count);
    }

    public void setCallback(AdLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * For an entry of the server's list that no source was built for, so that never reports: it
     * is no longer waited for, and when it was the last one awaited the decision is made at once.
     */
    public synchronized void onSkipped() {
        if (running && pendingCount.decrementAndGet() == 0 && responses.size() > 0) {
            AdReportSender.removeCallbacks(this);
            run();
        }
    }

    // Sources report from their own threads; results and the decision are taken one at a time.
    @Override
    public synchronized void onResult(SplashReportBuilder response) {
        if (!running) {
            return;
        }
        int adType = response.getSourceType();
        // Only the VIVO response supplies the preferred order, token and price; other sources
        // never set them.
        if (adType == AdSource.VIVO) {
            preferredAdTypes = response.getPreferredTypes();
            if (!TextUtils.isEmpty(response.getToken())) {
                result.token = response.getToken();
            }
            result.price = response.getPrice();
        }
        String msg;
        if (response.isSuccess()) {
            // Success entries end with ": " and carry no message.
            msg = response.getSourceType() + ":" + LoadStatus.SUCCESS + ": ";
        } else {
            timeoutMessage = response.getErrorMsg();
            timeoutCode = response.getErrorCode();
            msg = response.getSourceType() + ":" + LoadStatus.FAILED + ":" + response.getErrorMsg();
        }
        // Codes are appended in arrival order and joined with ':'; successful responses add their
        // code too.
        if (TextUtils.isEmpty(result.errorCodes)) {
            result.errorCodes = String.valueOf(response.getErrorCode());
        } else {
            result.errorCodes += ":" + response.getErrorCode();
        }
        // Overwrites the pre-filled timeout entry for this type.
        sourceStatus.put(adType, msg);
        responses.add(response);

        // The last expected result cancels the pending delayed run and decides at once on this
        // thread.
        if (pendingCount.decrementAndGet() == 0) {
            AdReportSender.removeCallbacks(this);
            run();
        }
    }

    @Override
    public synchronized void safelyRun() {
        // Whichever of the final onResult or the delayed run arrives first makes the decision; the
        // other finds running false.
        if (running) {
            running = false;
            assignFallbackAd();

            int selectedType = selectAdType();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < sourceStatus.size(); i++) {
                sb.append(",").append(sourceStatus.valueAt(i));
            }
            // The leading comma is dropped, and entries appear in SparseArray key order, which is
            // ascending source type.
            result.sourceStatus = sb.toString().replaceFirst(",", "");

            // No type could be chosen, so the report is sent and the last failure or timeout code
            // goes to onFailed on this thread.
            if (selectedType == -1) {
                if (callback != null) {
                    callback.onReport(result);
                    callback.onFailed(timeoutCode, timeoutMessage);
                }
            } else {
                result.winType = String.valueOf(selectedType);
                if (callback != null) {
                    for (SplashReportBuilder response : responses) {
                        if (response.getSourceType() == selectedType) {
                            if (response.isSuccess()) {
                                // onReport runs here before onSelected is queued on TaskExecutor,
                                // so the loader's token is already stored when the winner reads
                                // it.
                                callback.onReport(result);
                                TaskExecutor.getInstance().execute(new SafeRunnable() {
                                    @Override
                                    public void safelyRun() {
                                        callback.onSelected(selectedType);
                                    }
                                });
                            } else {
                                // The chosen source itself failed, so the report carries
                                // selectedType -1 and the callback gets the failure instead of a
                                // selection.
                                result.selectedType = -1;
                                callback.onReport(result);
                                TaskExecutor.getInstance().execute(new SafeRunnable() {
                                    @Override
                                    public void safelyRun() {
                                        callback.onFailed(timeoutCode, timeoutMessage);
                                    }
                                });
                            }
                            // Only the first response for the selected type is used.
                            break;
                        }
                    }
                }
            }
        }
    }
}
