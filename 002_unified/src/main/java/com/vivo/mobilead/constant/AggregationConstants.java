package com.vivo.mobilead.constant;

/**
 * Constants of the aggregation: the ad source types and the load status written into each
 * source's status entry.
 */
public class AggregationConstants {

    public static class AdSource {
        public static final Integer VIVO = 1;
        public static final Integer CSJ = 2;
        public static final Integer GDT = 3;
        public static final Integer KS = 4;
    }

    public static class LoadStatus {
        public static final int SUCCESS = 1;
        public static final int FAILED = 0;
    }
}
