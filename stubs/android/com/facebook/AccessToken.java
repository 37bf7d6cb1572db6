// Stand-in for Facebook's SDK.
package com.facebook;

import java.util.*;

public class AccessToken {
    private static AccessToken current;
    private final String token, userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }
    /**
     * Only stores the token; Facebook's SDK also caches and broadcasts it.
     */
    public static void setCurrentAccessToken(AccessToken t) { current = t; }
    public Set<String> getPermissions() { return permissions; }
    public String getUserId() { return userId; }
    public String getToken() { return token; }
    public Date getExpires() { return expires; }
}
