package com.vivo.mobilead.config.source;

import com.vivo.mobilead.constant.AggregationConstants.AdSource;

/**
 * Source types under the names the waterfall banner uses; same values as AdSource.
 */
public class AdSourceType {
    public static final Integer DEFAULT = AdSource.VIVO;
    public static final Integer FEEDS = AdSource.CSJ;
    public static final Integer SHELL = AdSource.GDT;
}
