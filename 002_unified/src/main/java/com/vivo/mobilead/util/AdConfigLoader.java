package com.vivo.mobilead.util;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.manager.PositionManager;

import java.util.HashMap;

/**
 * Reads the loaded SDK config for the ad kinds.
 */
public class AdConfigLoader {
    private static final long DEFAULT_TIMEOUT = 5000L;

    /**
     * The source configs of a position keyed by source type; empty, not null, for a position that
     * is unknown or not loaded yet.
     */
    public static HashMap<Integer, AdSourceConfig> getPositionConfigs(String positionId) {
        HashMap<Integer, AdSourceConfig> position = PositionManager.getInstance().getPosition(positionId);
        return position == null ? new HashMap<Integer, AdSourceConfig>() : new HashMap<>(position);
    }

    /**
     * Load timeout in ms of an ad kind: 2 splash, 3 banner, 4 interstitial, 5 reward video.
     */
    public static Long getTimeout(int kind) {
        Long timeout = ConfigManager.getInstance().getTimeout(kind);
        return timeout == null ? DEFAULT_TIMEOUT : timeout;
    }
}
