// Stand-in for Facebook's SDK: logs in as the account in facebook.account.
package com.facebook.login;

import android.app.Activity;
import com.facebook.*;
import java.util.*;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Shows no login dialog: it signs in at once as the account FacebookSdk.account names, or
     * cancels when that is null.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id = FacebookSdk.account();
        System.out.println(id == null ? "facebook: login cancelled" : "facebook: login " + id + " granted " + permissions);
        if (id == null) {
            FacebookSdk.post(callback::onCancel);
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID() + "", id, new HashSet<>(permissions),
                    new Date(System.currentTimeMillis() + 60 * 86400000L)));
            FacebookSdk.post(() -> callback.onSuccess(new LoginResult()));
        }
    }
}
