// Stand-in for ParseFacebookUtils, whose real form needs Facebook's SDK.
package com.parse;

import bolts.Task;
import com.facebook.AccessToken;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class ParseFacebookUtils {
    /**
     * Does nothing here, whereas the library registers its Facebook authentication provider with
     * Parse.
     */
    public static void initialize(android.content.Context context) {}

    public static Task<ParseUser> logInInBackground(AccessToken token, LogInCallback callback) {
        String expires = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(token.getExpires().toInstant());
        Task<ParseUser> task = ParseUser.logInWithInBackground("facebook", new HashMap<>(
                Map.of("id", token.getUserId(), "access_token", token.getToken(), "expiration_date", expires)));
        task.continueWith(t -> {
            Exception e = t.getError();
            callback.done(t.getResult(), e == null || e instanceof ParseException ? (ParseException) e : new ParseException(e));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return task;
    }
}
