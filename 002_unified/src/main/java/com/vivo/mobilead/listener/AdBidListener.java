package com.vivo.mobilead.listener;

import com.vivo.mobilead.util.SplashReportBuilder;

/**
 * Receives one source's load result during an aggregation round.
 */
public interface AdBidListener {
    void onResult(SplashReportBuilder builder);
}
