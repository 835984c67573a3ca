/*
 * Holds one ad request's options in immutable fields. A Builder collects them with chained
 * setters, and build copies each into a new AdParams, so later Builder changes do not reach an
 * AdParams already built. Only the position id is required, through the Builder's constructor;
 * every other option keeps its Builder default unless it is set.
 */
package com.vivo.mobilead.unified.base;

/**
 * What the app asks for: the position and the options of one ad request.
 */
public class AdParams {
    private final String positionId;
    private final String sourceAppend;
    private final int refreshIntervalSeconds;
    private final String wxAppId;
    private final int floorPrice;
    private final boolean audioFocus;
    private final boolean videoPlayMute;
    private final int splashOrientation;

    /**
     * Private, so an AdParams can only come from Builder.build.
     */
    private AdParams(Builder builder) {
        positionId = builder.positionId;
        sourceAppend = builder.sourceAppend;
        refreshIntervalSeconds = builder.refreshIntervalSeconds;
        wxAppId = builder.wxAppId;
        floorPrice = builder.floorPrice;
        audioFocus = builder.audioFocus;
        videoPlayMute = builder.videoPlayMute;
        splashOrientation = builder.splashOrientation;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getSourceAppend() {
        return sourceAppend;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public int getFloorPrice() {
        return floorPrice;
    }

    public boolean getAudioFocus() {
        return audioFocus;
    }

    public boolean getVideoPlayMute() {
        return videoPlayMute;
    }

    public int getSplashOrientation() {
        return splashOrientation;
    }

    public static class Builder {
        private final String positionId;
        /**
         * Empty rather than null when not set, so getSourceAppend gives null only if
         * setSourceAppend was passed null.
         */
        private String sourceAppend = "";
        private int refreshIntervalSeconds;
        private String wxAppId;
        /**
         * -1 when no floor price is set.
         */
        private int floorPrice = -1;
        /**
         * Audio focus is on unless turned off; video mute is off unless turned on.
         */
        private boolean audioFocus = true;
        private boolean videoPlayMute;
        /**
         * Defaults to 1 when not set.
         */
        private int splashOrientation = 1;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setSourceAppend(String sourceAppend) {
            this.sourceAppend = sourceAppend;
            return this;
        }

        public Builder setRefreshIntervalSeconds(int refreshIntervalSeconds) {
            this.refreshIntervalSeconds = refreshIntervalSeconds;
            return this;
        }

        public Builder setWxAppid(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setFloorPrice(int floorPrice) {
            this.floorPrice = floorPrice;
            return this;
        }

        public Builder setAudioFocus(boolean audioFocus) {
            this.audioFocus = audioFocus;
            return this;
        }

        public Builder setVideoPlayMute(boolean videoPlayMute) {
            this.videoPlayMute = videoPlayMute;
            return this;
        }

        public Builder setSplashOrientation(int splashOrientation) {
            this.splashOrientation = splashOrientation;
            return this;
        }

        /**
         * Each call gives a new AdParams with the Builder's current values, so one Builder can
         * build several requests that differ only in what was set between calls.
         */
        public AdParams build() {
            return new AdParams(this);
        }
    }
}
