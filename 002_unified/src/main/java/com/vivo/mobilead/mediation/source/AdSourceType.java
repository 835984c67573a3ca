package com.vivo.mobilead.mediation.source;

import com.vivo.mobilead.constant.AggregationConstants.AdSource;

/**
 * Source types under the names the waterfall interstitial uses; same values as AdSource.
 */
public class AdSourceType {
    public static final Integer OWN = AdSource.VIVO;
    public static final Integer SECOND_SOURCE = AdSource.CSJ;
    public static final Integer THIRD_SOURCE = AdSource.GDT;
    public static final Integer FOURTH_SOURCE = AdSource.KS;
}
