package com.vivo.ad.entity;

/**
 * One ad source configured for a position: its type, its own position id, and the priority
 * (lower is better) and weight the aggregator picks by.
 */
public class AdSourceConfig {
    public int sourceType;
    public String positionId;
    public int priority;
    public float weight;

    public AdSourceConfig(int sourceType, String positionId, int priority, float weight) {
        this.sourceType = sourceType;
        this.positionId = positionId;
        this.priority = priority;
        this.weight = weight;
    }
}
