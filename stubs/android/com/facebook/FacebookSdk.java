// Stand-in for Facebook's SDK: also the signed-in account and main-looper delivery.
package com.facebook;

import android.os.*;

public final class FacebookSdk {
    public static void sdkInitialize(android.content.Context context) {}

    // System property facebook.account; null if empty or unset.
    public static String account() {
        String id = System.getProperty("facebook.account", "");
        return id.isEmpty() ? null : id;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
