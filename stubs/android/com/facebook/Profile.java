// Stand-in for Facebook's SDK.
package com.facebook;

public class Profile {
    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() == null ? null : new Profile();
    }
}
