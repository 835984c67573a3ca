package com.vivo.mobilead.cachelistener;

import java.io.File;

/**
 * Told how caching a video went: the cached file and how much of it is there, or the error.
 */
public interface CacheListener {
    void onCacheAvailable(File file, String url, int percentsAvailable);

    void onCacheError(CacheError error);
}
