/*
 * Robolectric tests of AppActivity. They check that lifecycle calls reach both managers and that
 * destroy unbinds a service. They check that rating starts a store page only once an installed app
 * resolves the intent, with a different scheme and action under platform code 2. They also check
 * that a website opens as a view intent.
 */
package com.selterix.bubblehubblegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selterix.GameTest;
import com.selterix.iap.util.JavaPurchaseManager;
import com.selterix.social.JavaSocialManager;

import host.Engine;
import host.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppActivityTest extends GameTest {
    /**
     * Takes the oldest recorded started-activity intent off the application shadow's queue, or
     * null when there is none.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void lifecycleReachesTheManagersAndDestroyReleasesTheStore() throws Exception {
        start();
        shadowOf(activity.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        activity.pause().resume().pause().stop().destroy();
        Launcher.settle();
        // Destroy unbinds exactly one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertEquals(6, Engine.REPORTS.size());

        // The second activity is built without start, so the statics and settings from the first
        // run carry over, and the report list is not cleared.
        Robolectric.buildActivity(AppActivity.class).setup();
        Launcher.settle();
        // The count includes the first six reports, because the list was not cleared in between.
        assertEquals(18, Engine.REPORTS.size()); // the cached prices, then the store's again
    }

    @Test
    public void rateOpensTheStoreOnlyWhenAnAppResolvesIt() throws Exception {
        start();
        JavaSocialManager.rateTheApp();
        // No installed app resolves the store intent yet, so nothing is started.
        assertNull(nextStarted());

        Uri market = Uri.parse("market://details?id=com.selterix.bubblehubblegame");
        Launcher.installAppFor(new Intent(Intent.ACTION_VIEW, market));
        JavaSocialManager.rateTheApp();
        assertEquals(market, nextStarted().getData());

        // Platform code 2 switches rating to a different URI scheme sent with ACTION_EDIT.
        JavaPurchaseManager.platformCode = 2;
        Uri bazaar = Uri.parse("bazaar://details?id=com.selterix.bubblehubblegame");
        Launcher.installAppFor(new Intent(Intent.ACTION_EDIT, bazaar));
        JavaSocialManager.rateTheApp();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals(bazaar, started.getData());
    }

    @Test
    public void websiteIsOpened() throws Exception {
        start();
        JavaSocialManager.openWebsite("https://studio.example/news");
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://studio.example/news", started.getDataString());
    }
}
