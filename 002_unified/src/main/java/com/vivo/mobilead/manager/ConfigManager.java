/*
 * A parsed config updates earlier state in three ways. The preload flag is overwritten. Timeouts
 * are merged key by key, so kinds absent from a newer config keep their old values. Positions are
 * replaced as a whole through PositionManager. A reader that comes before the worker finishes sees
 * false and null.
 */
package com.vivo.mobilead.manager;

import android.content.Context;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.mobilead.util.NetworkHelper;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's start: init keeps the app context, fetches the SDK config from the ad server on a
 * worker thread and fills PositionManager, the video-preload switch and the load timeouts.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * volatile because the worker thread writes it while any thread may read it.
     */
    private volatile boolean videoPreloadEnabled;
    /**
     * Maps ad kind to timeout in ms. It is a concurrent map because the worker writes it while
     * loads on other threads read it.
     */
    private final Map<Integer, Long> timeouts = new ConcurrentHashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Set on the caller's thread before the worker is queued, so the context is already in
        // place when the request runs.
        SettingManager.setContext(context.getApplicationContext());
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                JSONObject config = NetworkHelper.get("/config");
                // A missing answer or a nonzero code leaves all earlier config in place, and
                // nothing here retries.
                if (config == null || config.optInt("code", -1) != 0) {
                    VADLog.e("ConfigManager", "SDK config not loaded: " + config);
                    return;
                }
                load(config);
            }
        });
    }

    private void load(JSONObject config) {
        videoPreloadEnabled = config.optBoolean("videoPreload");
        JSONObject timeoutJson = config.optJSONObject("timeouts");
        if (timeoutJson != null) {
            for (Iterator<String> it = timeoutJson.keys(); it.hasNext(); ) {
                String kind = it.next();
                // Each key must be a decimal ad kind. A key such as "splash" makes Integer.valueOf
                // throw, which stops load with the earlier timeouts already stored and positions
                // unchanged. A non-numeric value gives 0.
                timeouts.put(Integer.valueOf(kind), timeoutJson.optLong(kind));
            }
        }
        Map<String, HashMap<Integer, AdSourceConfig>> positions = new HashMap<>();
        JSONObject positionJson = config.optJSONObject("positions");
        if (positionJson != null) {
            for (Iterator<String> it = positionJson.keys(); it.hasNext(); ) {
                String positionId = it.next();
                JSONArray sources = positionJson.optJSONArray(positionId);
                HashMap<Integer, AdSourceConfig> configs = new HashMap<>();
                for (int i = 0; sources != null && i < sources.length(); i++) {
                    JSONObject source = sources.optJSONObject(i);
                    int type = source.optInt("sourceType");
                    // Keyed by source type, so a later element with the same type overwrites an
                    // earlier one. For example, {"sourceType":2} alone gives priority 0 and weight
                    // 1.0.
                    configs.put(type, new AdSourceConfig(type, source.optString("positionId"),
                            source.optInt("priority"), (float) source.optDouble("weight", 1)));
                }
                positions.put(positionId, configs);
            }
        }
        // Positions that this config does not list are dropped from PositionManager.
        PositionManager.getInstance().setPositions(positions);
    }

    public boolean isVideoPreloadEnabled() {
        return videoPreloadEnabled;
    }

    /**
     * The load timeout of an ad kind in ms, or null when the config gives none.
     */
    public Long getTimeout(int kind) {
        return timeouts.get(kind);
    }
}
