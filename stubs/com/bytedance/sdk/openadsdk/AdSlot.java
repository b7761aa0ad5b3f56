// Stand-in for the ad SDK's request description: the code id and the accepted express size.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    private String codeId;
    private float expressWidthDp;
    private float expressHeightDp;

    private AdSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    public float getExpressViewAcceptedWidth() {
        return expressWidthDp;
    }

    public float getExpressViewAcceptedHeight() {
        return expressHeightDp;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /** Size in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidthDp = width;
            slot.expressHeightDp = height;
            return this;
        }

        // The hints below steer the real ad server; a placeholder always fills its container,
        // has no deep link, and one ad is answered per load.
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
