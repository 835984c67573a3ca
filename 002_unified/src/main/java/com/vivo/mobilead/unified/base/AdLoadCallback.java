package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.model.AdResponseData;

/**
 * What AdResponseAggregator tells the loader: the round's report, then the selected source type
 * or the failure.
 */
public interface AdLoadCallback {
    void onFailed(int code, String msg);

    void onReport(AdResponseData data);

    void onSelected(Integer type);
}
