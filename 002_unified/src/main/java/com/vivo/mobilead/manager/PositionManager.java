package com.vivo.mobilead.manager;

import com.vivo.ad.entity.AdSourceConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Position id -> the ad sources configured for it, as the SDK config lists them.
 */
public class PositionManager {
    private static final PositionManager INSTANCE = new PositionManager();
    private final Map<String, HashMap<Integer, AdSourceConfig>> positions = new ConcurrentHashMap<>();

    public static PositionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a position the config does not know, or before the config is loaded.
     */
    public HashMap<Integer, AdSourceConfig> getPosition(String positionId) {
        return positionId == null ? null : positions.get(positionId);
    }

    /**
     * Replaces the entries in place, so that a request made while the config loads again still
     * finds its position.
     */
    void setPositions(Map<String, HashMap<Integer, AdSourceConfig>> loaded) {
        positions.putAll(loaded);
        positions.keySet().retainAll(loaded.keySet());
    }
}
