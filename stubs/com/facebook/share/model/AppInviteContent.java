// Stand-in for the Facebook SDK 4 (com.facebook.share.model.AppInviteContent): what an app invite dialog would
// send; nothing is sent, so nothing is kept.
package com.facebook.share.model;

public final class AppInviteContent {

    private AppInviteContent() {
    }

    public static final class Builder {

        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public Builder setPromotionDetails(String promotionText, String promotionCode) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
