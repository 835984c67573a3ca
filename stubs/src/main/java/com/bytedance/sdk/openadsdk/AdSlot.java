/* Stand-in for the CSJ (Pangle) ad SDK's AdSlot: the request description passed to loads and token calls. */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;
    private final String bidAdm;

    private AdSlot(Builder b) {
        codeId = b.codeId;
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
        private String bidAdm;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** The stand-in serves one placeholder, whatever the deep-link support, size or orientation. */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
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
