// Stand-in for Facebook's SDK.
package com.facebook;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data);

    class Factory {
        /**
         * Always returns false, unlike Facebook's.
         */
        public static CallbackManager create() { return (q, r, d) -> false; }
    }
}
