package com.vivo.mobilead.constants.platform;

import com.vivo.mobilead.constant.AggregationConstants.AdSource;

/**
 * Source types under the names the splash files use; same values as AdSource.
 */
public class PlatformId {
    public static final Integer VIVO = AdSource.VIVO;
    public static final Integer CSJ = AdSource.CSJ;
    public static final Integer GDT = AdSource.GDT;
    public static final Integer KS = AdSource.KS;
}
