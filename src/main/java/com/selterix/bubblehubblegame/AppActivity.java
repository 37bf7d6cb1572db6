/*
 * Android activity that hosts the native game library, loaded when the class is first initialised,
 * and hands its lifecycle events to the social and purchase manager singletons. Activity results
 * go to the purchase manager first and reach the base activity only when it declines them. The
 * social manager sees every result as well. Destroy goes only to the purchase manager, before the
 * base activity's own teardown.
 */
package com.selterix.bubblehubblegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selterix.iap.util.JavaPurchaseManager;
import com.selterix.social.JavaSocialManager;

public class AppActivity extends Activity {
    public static boolean DEBUG = false;

    static {
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JavaSocialManager.getInstance().onCreate(this, savedInstanceState);
        JavaPurchaseManager.getInstance().onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The return value reports whether the purchase manager claimed this request code;
        // unclaimed results still reach the base activity.
        if (!JavaPurchaseManager.getInstance().onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        JavaSocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JavaSocialManager.getInstance().onResume();
        JavaPurchaseManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JavaSocialManager.getInstance().onPause();
        JavaPurchaseManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        JavaPurchaseManager.getInstance().onDestroy();
        super.onDestroy();
    }
}
