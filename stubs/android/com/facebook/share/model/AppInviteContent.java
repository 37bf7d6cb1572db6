// Stand-in for Facebook's SDK.
package com.facebook.share.model;

public class AppInviteContent {
    private String applinkUrl;

    public String getApplinkUrl() { return applinkUrl; }

    public static class Builder {
        private final AppInviteContent c = new AppInviteContent();

        public Builder setApplinkUrl(String url) { c.applinkUrl = url; return this; }
        /**
         * Ignores the preview image URL.
         */
        public Builder setPreviewImageUrl(String url) { return this; }
        public AppInviteContent build() { return c; }
    }
}
