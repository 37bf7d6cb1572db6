/*
 * Base class for the Robolectric game tests. start applies key=value settings as system properties
 * and nulls two static fields of JavaPurchaseManager by reflection, so no manager or price array
 * carries over from an earlier test. It then empties the engine's report list, launches the
 * activity with the given billing service and waits for queued work.
 */
package com.selterix;

import static org.junit.Assert.assertTrue;

import com.selterix.bubblehubblegame.AppActivity;
import com.selterix.iap.util.JavaPurchaseManager;

import host.BillingService;
import host.Engine;
import host.Launcher;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the launcher does, with the given settings; the store's state is reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> activity;

    protected void start(BillingService store, String... settings) throws Exception {
        // The key is the text before the first '=' and the value everything after it: "a=b=c" sets
        // a to "b=c". A setting without '=' gets its whole text as both key and value.
        for (String s : settings) System.setProperty(s.split("=")[0], s.substring(s.indexOf('=') + 1));
        for (String field : new String[] {"purchaserInstance", "priceArray"}) {
            java.lang.reflect.Field f = JavaPurchaseManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        Engine.REPORTS.clear();
        activity = Launcher.start(store);
        Launcher.settle();
    }

    protected void start(String... settings) throws Exception {
        start(new BillingService(), settings);
    }

    protected static void assertReported(String report) {
        assertTrue(report + " in " + Engine.REPORTS, Engine.REPORTS.contains(report));
    }

    @After
    public void clearSettings() {
        // Only string.* and facebook.account are removed; any other property a test sets stays for
        // later tests.
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("string.") || k.equals("facebook.account"));
    }
}
