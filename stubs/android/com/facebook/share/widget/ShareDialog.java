// Stand-in for Facebook's SDK.
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.*;
import com.facebook.share.*;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {}

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) { return true; }

    /**
     * Shows no dialog; it posts at once through ShareApi.share.
     */
    public void show(ShareLinkContent content) { ShareApi.share(content, callback); }
}
