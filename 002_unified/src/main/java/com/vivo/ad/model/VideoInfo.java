/*
 * Holds the video url of one ad, which may be null.
 */
package com.vivo.ad.model;

public class VideoInfo {
    private final String videoUrl;

    public VideoInfo(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
