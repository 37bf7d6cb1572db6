// Stand-in for Facebook's SDK: keeps posts in POSTS.
package com.facebook.share;

import com.facebook.*;
import com.facebook.share.model.ShareLinkContent;
import java.util.*;

public final class ShareApi {
    public static final List<String[]> POSTS = new ArrayList<>(); // {post id, account id, title}

    /**
     * Stores the post in POSTS instead of calling the Graph API, and fails only when nobody is
     * signed in.
     */
    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        String id = FacebookSdk.account(), title = content.getContentTitle(), postId = id + "_" + (POSTS.size() + 1);
        System.out.println(id == null ? "facebook: post refused, nobody signed in"
                : "facebook: post " + postId + " by " + id + ": " + title);
        if (id == null) {
            FacebookSdk.post(() -> callback.onError(new FacebookException("nobody signed in")));
        } else {
            POSTS.add(new String[] {postId, id, title});
            FacebookSdk.post(() -> callback.onSuccess(new Sharer.Result(postId)));
        }
    }
}
