// Stand-in for Facebook's SDK.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private String title;

    public String getContentTitle() { return title; }

    public static class Builder {
        private final ShareLinkContent c = new ShareLinkContent();

        public Builder setContentTitle(String title) { c.title = title; return this; }
        /**
         * These setters drop their values; only the title is kept.
         */
        public Builder setImageUrl(Uri url) { return this; }
        public Builder setContentDescription(String description) { return this; }
        public Builder setContentUrl(Uri url) { return this; }
        public ShareLinkContent build() { return c; }
    }
}
