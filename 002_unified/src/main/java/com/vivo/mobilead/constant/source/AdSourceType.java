package com.vivo.mobilead.constant.source;

import com.vivo.mobilead.constant.AggregationConstants.AdSource;

/**
 * Source types under the names the interstitial dispatcher uses; same values as AdSource.
 */
public class AdSourceType {
    public static final Integer VIVO = AdSource.VIVO;
    public static final Integer CSJ = AdSource.CSJ;
    public static final Integer GDT = AdSource.GDT;
    public static final Integer KS = AdSource.KS;
}
