/* Stand-in for the CSJ (Pangle) ad SDK's AdSlot: the request description passed to loads and token calls. */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;
    private final boolean supportDeepLink;
    private final int imgWidth;
    private final int imgHeight;
    private final int orientation;
    private final String bidAdm;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        supportDeepLink = b.supportDeepLink;
        imgWidth = b.imgWidth;
        imgHeight = b.imgHeight;
        orientation = b.orientation;
        bidAdm = b.bidAdm;
    }

    public String getCodeId() {
        return codeId;
    }

    /** The bid token given with {@link Builder#withBid}, or null. */
    public String getBidAdm() {
        return bidAdm;
    }

    public static final class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private int imgWidth;
        private int imgHeight;
        private int orientation = 1;
        private String bidAdm;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            this.supportDeepLink = support;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imgWidth = width;
            this.imgHeight = height;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder withBid(String bidAdm) {
            this.bidAdm = bidAdm;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
