package com.vivo.mobilead.unified.base.callback;

/**
 * Told when the ad's video is cached and can play.
 */
public interface MediaListener {
    void onVideoCached();
}
