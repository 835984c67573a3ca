package com.vivo.mobilead.util;

import com.vivo.ad.entity.AdSourceConfig;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * The report string of a position's config: "type:positionId:priority:weight" per source, in
 * ascending type order, joined by ','.
 */
public class SplashPositionToken {

    public static String create(HashMap<Integer, AdSourceConfig> position) {
        if (position == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (AdSourceConfig config : new TreeMap<>(position).values()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(config.sourceType).append(":").append(config.positionId).append(":")
                    .append(config.priority).append(":").append(config.weight);
        }
        return sb.toString();
    }
}
