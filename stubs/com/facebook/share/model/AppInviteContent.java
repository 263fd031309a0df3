// Stand-in for the Facebook SDK 4 (com.facebook.share.model.AppInviteContent): what an app invite dialog sends.
package com.facebook.share.model;

public final class AppInviteContent {

    private final String mApplinkUrl;
    private final String mPreviewImageUrl;
    private final String mPromotionText;
    private final String mPromotionCode;

    private AppInviteContent(Builder builder) {
        mApplinkUrl = builder.mApplinkUrl;
        mPreviewImageUrl = builder.mPreviewImageUrl;
        mPromotionText = builder.mPromotionText;
        mPromotionCode = builder.mPromotionCode;
    }

    public static final class Builder {
        private String mApplinkUrl;
        private String mPreviewImageUrl;
        private String mPromotionText;
        private String mPromotionCode;

        public Builder setApplinkUrl(String applinkUrl) {
            mApplinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            mPreviewImageUrl = previewImageUrl;
            return this;
        }

        public Builder setPromotionDetails(String promotionText, String promotionCode) {
            mPromotionText = promotionText;
            mPromotionCode = promotionCode;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
