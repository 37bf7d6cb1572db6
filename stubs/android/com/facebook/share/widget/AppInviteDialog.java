// Stand-in for Facebook's SDK: keeps invites in INVITES.
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.*;
import com.facebook.share.model.AppInviteContent;
import java.util.*;

public class AppInviteDialog {
    public static final List<String> INVITES = new ArrayList<>();

    public static class Result {}

    public AppInviteDialog(Activity activity) {}

    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {}

    public static boolean canShow() { return true; }

    /**
     * Shows no dialog and calls back nothing; it only records the link.
     */
    public static void show(Activity activity, AppInviteContent content) {
        INVITES.add(content.getApplinkUrl());
        System.out.println("facebook: app invite " + content.getApplinkUrl());
    }
}
