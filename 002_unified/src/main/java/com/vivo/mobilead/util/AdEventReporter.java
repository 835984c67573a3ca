/*
 * Builds a JSON object from an event name plus alternating key/value arguments, then posts it to
 * the server's "/report" path through NetworkHelper on a worker thread. Each typed report method
 * fixes an event name and key list and funnels into reportEvent. reportAdEvent returns early for a
 * null ad. No state is kept between calls; every call builds its own JSON object.
 */
package com.vivo.mobilead.util;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import org.json.JSONObject;

/**
 * Sends each event it is asked for to the ad server's report endpoint, off the caller's thread.
 */
public class AdEventReporter {

    /**
     * Sends one event: its name and the given key/value pairs.
     */
    public static void reportEvent(String event, Object... keyValues) {
        // The JSON is filled on the caller's thread, so the arguments are read before the method
        // returns; only the network send is deferred.
        final JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            // Keys sit at even indexes and values at odd ones, and an odd count drops the last
            // unpaired key: ("a", 1, "b") gives {"event":..., "a":1}. Keys pass through
            // String.valueOf, so a null key becomes "null". A repeated key, including "event",
            // overwrites the earlier value.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // JSONObject.put with a null value would remove the key, so JSONObject.NULL keeps
                // the key present with a JSON null.
                json.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (Exception e) {
            // A value JSON rejects, such as a NaN or infinite double, is logged and the whole
            // event is dropped.
            VADLog.print(e);
            return;
        }
        // SafeRunnable logs any exception from the send. The result of post is ignored, so a
        // failed report is lost without retry.
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                NetworkHelper.post("/report", json);
            }
        });
    }

    /**
     * The aggregated request of one ad kind, with the sources asked and their SDK check codes.
     */
    public static void reportRequest(String adKind, String sources, String requestId, String positionId,
                                     int requestType, String positionToken, boolean bidding, String checkCodes) {
        // The int and boolean arguments are boxed and stored as JSON numbers and booleans.
        reportEvent("request", "adKind", adKind, "sources", sources, "requestId", requestId,
                "positionId", positionId, "requestType", requestType, "positionToken", positionToken,
                "bidding", bidding, "checkCodes", checkCodes);
    }

    /**
     * The request of a waterfall, where the sources load themselves.
     */
    public static void reportRequest(String adKind, String sources, String requestId, String positionId,
                                     String positionToken) {
        // Same "request" event as the aggregated form, but with no requestType or checkCodes keys
        // and with bidding fixed at false.
        reportEvent("request", "adKind", adKind, "sources", sources, "requestId", requestId,
                "positionId", positionId, "positionToken", positionToken, "bidding", false);
    }

    /**
     * One third-party source's own request.
     */
    public static void reportRequest(String positionId, String requestToken, String adKind, int requestType,
                                     int mode, int adCount, int sourceType, int sourceCount, int orientation,
                                     boolean hasBid) {
        // requestToken is sent under the key "requestId", the same key the request events use.
        reportEvent("source_request", "positionId", positionId, "requestId", requestToken, "adKind", adKind,
                "requestType", requestType, "mode", mode, "adCount", adCount, "sourceType", sourceType,
                "sourceCount", sourceCount, "orientation", orientation, "hasBid", hasBid);
    }

    /**
     * The result of one aggregation round, with the fields AdResponseAggregator fills.
     */
    public static void reportAggregationResult(String adKind, String sourceStatus, String expectedType,
                                               int selectedType, int price, String token, String positionId,
                                               String requestId, String errorCodes, boolean bidding) {
        // price and selectedType go out as JSON numbers; the string fields are sent as given.
        reportEvent("result", "adKind", adKind, "sourceStatus", sourceStatus, "expectedType", expectedType,
                "selectedType", selectedType, "price", price, "token", token, "positionId", positionId,
                "requestId", requestId, "errorCodes", errorCodes, "bidding", bidding);
    }

    /**
     * Reads code, message and request id from error, so error must be non-null or the getter
     * throws on the caller's thread before anything is queued.
     */
    public static void reportLoadFailed(AdError error, String positionId, String sourceAppend, String typeName,
                                        int subType, int reportSource, int requestType, String reportExtra,
                                        int sourceType, String reportTag, boolean aggregation) {
        reportEvent("load_failed", "code", error.getErrorCode(), "msg", error.getErrorMsg(),
                "requestId", error.getRequestId(), "positionId", positionId, "sourceAppend", sourceAppend,
                "typeName", typeName, "subType", subType, "reportSource", reportSource,
                "requestType", requestType, "reportExtra", reportExtra, "sourceType", sourceType,
                "reportTag", reportTag, "aggregation", aggregation);
    }

    /**
     * A third-party source's load result: 1 loaded, 2 failed with the code and message.
     */
    public static void reportLoadResult(String positionId, String requestToken, String adKind, String sourceId,
                                        int mode, int adCount, int result, int code, String msg, int sourceType,
                                        boolean hasBid) {
        // result is 1 for loaded and 2 for failed, per the method comment. code and msg are sent
        // in both cases.
        reportEvent("load_result", "positionId", positionId, "requestId", requestToken, "adKind", adKind,
                "sourceId", sourceId, "mode", mode, "adCount", adCount, "result", result, "code", code,
                "msg", msg, "sourceType", sourceType, "hasBid", hasBid);
    }

    public static void reportClick(String adKind, String sourceType, String sourceId, String requestToken,
                                   String sessionId, int mode, boolean preload, boolean hasBid) {
        // sourceType is a String here, unlike the int sourceType of the request events. preload is
        // sent as a JSON boolean.
        reportEvent("click", "adKind", adKind, "sourceType", sourceType, "sourceId", sourceId,
                "requestId", requestToken, "sessionId", sessionId, "mode", mode, "preload", preload,
                "hasBid", hasBid);
    }

    public static void reportShow(String adKind, String sourceType, String sourceId, String requestToken,
                                  String sessionId, long showDelay, int mode, boolean hasBid) {
        // showDelay is a long and is stored as a JSON number.
        reportEvent("show", "adKind", adKind, "sourceType", sourceType, "sourceId", sourceId,
                "requestId", requestToken, "sessionId", sessionId, "showDelay", showDelay, "mode", mode,
                "hasBid", hasBid);
    }

    /**
     * An event (AdEvent) on an ad's material; nothing is sent without the ad.
     */
    public static void reportAdEvent(AdData adData, int event, String area, String extra) {
        // Without the ad there is no id, token or material to report.
        if (adData == null) {
            return;
        }
        reportEvent("ad_event", "type", event, "adId", adData.getAdId(), "token", adData.getToken(),
                "materialId", adData.getMaterialId(), "area", area, "extra", extra);
    }

    public static void reportVideoCacheError(AdData adData, String positionId, String token, int adType,
                                             String materialId, long costTime, int code, String msg) {
        // Unlike reportAdEvent there is no null check, so a null adData throws on the caller's
        // thread.
        reportEvent("video_cache_error", "adId", adData.getAdId(), "positionId", positionId, "token", token,
                "adType", adType, "materialId", materialId, "costTime", costTime, "code", code, "msg", msg);
    }
}
