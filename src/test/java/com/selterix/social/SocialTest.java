/*
 * Robolectric tests of JavaSocialManager against the Facebook test classes and an in-memory Parse
 * server. They cover the first-run event, login results, uploading and reading back progress,
 * friends' progress with an end marker, posting, and the invite dialog. The facebook.account
 * property picks the signed-in account, and an empty value means nobody is signed in.
 */
package com.selterix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.share.ShareApi;
import com.facebook.share.widget.AppInviteDialog;
import com.parse.ParseUser;
import com.selterix.GameTest;
import com.selterix.bubblehubblegame.AppActivity;

import host.Engine;
import host.Launcher;
import host.ParseServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class SocialTest extends GameTest {
    /**
     * The report login gives for no account and for an unknown one alike: -1 and zero in every
     * field.
     */
    private static final String NO_USER = "nativeOnMainUserInfoObtained(-1, -1, -1, -1, -1, 0, false, 0, 0, 0, 0, 0.0, -1)";

    /**
     * Sets the account before the request, so the request signs in as it; settle waits for the
     * asynchronous report.
     */
    private static void login(String account) throws InterruptedException {
        System.setProperty("facebook.account", account);
        JavaSocialManager.requestMainUserInfo(2);
        Launcher.settle();
    }

    private static int count(String parseClass) {
        return ParseServer.CLASSES.getOrDefault(parseClass, List.of()).size();
    }

    @Test
    public void firstRunEventIsSentOncePerInstall() throws Exception {
        int events = count("Analytics");
        start();
        assertEquals(events + 1, count("Analytics"));
        // The second activity adds no Analytics object, so the event is sent once per install, not
        // once per activity.
        Robolectric.buildActivity(AppActivity.class).setup();
        Launcher.settle();
        assertEquals(events + 1, count("Analytics"));
    }

    @Test
    public void loginReportsTheFacebookIdentityOrAllErrorValues() throws Exception {
        start();
        login("1003");
        // Account 1003 has uploaded nothing, so the progress fields keep their defaults.
        assertReported("nativeOnMainUserInfoObtained(1003, Cleo, Diaz, , -1, 0, false, 0, 0, 0, 0, 0.0, -1)");
        login("");
        login("9999");
        assertEquals(List.of(NO_USER, NO_USER), Engine.REPORTS.subList(Engine.REPORTS.size() - 2, Engine.REPORTS.size()));
    }

    @Test
    public void uploadedProgressComesBackAtTheNextLoginAndNeedsALogin() throws Exception {
        start();
        // Logged out of Parse, the upload must not reach any _User object.
        ParseUser.logOut();
        JavaSocialManager.uploadMainUserInfo("1,2", 9, true, 40, 2, 3, 5, 12.5, "8");
        Launcher.settle();
        assertTrue(ParseServer.CLASSES.getOrDefault("_User", List.of()).stream().noneMatch(u -> "1,2".equals(u.optString("scores_coded"))));

        login("1004");
        JavaSocialManager.uploadMainUserInfo("1,2", 9, true, 40, 2, 3, 5, 12.5, "8");
        Launcher.settle();
        login("1004");
        // The second login reads back every uploaded field in the order given.
        assertReported("nativeOnMainUserInfoObtained(1004, Dan, Moss, , 1,2, 9, true, 40, 2, 3, 5, 12.5, 8)");
        login("");
        // With nobody signed in, the upload only has to complete without throwing.
        JavaSocialManager.uploadMainUserInfo("3,4", 9, true, 40, 2, 3, 5, 12.5, "8");
    }

    @Test
    public void friendsComeWithTheirProgressThenTheEndMarker() throws Exception {
        start();
        // The request before any login runs without a token; whatever it reports is cleared before
        // the assertion.
        JavaSocialManager.getInstance().mAccessToken = null; // as after a restart
        JavaSocialManager.requestFriendsInfo();
        login("1002");
        // 1002 uploads progress, so its entry carries it; 1003 uploaded none, so its entry shows
        // -1 and 0.
        JavaSocialManager.uploadMainUserInfo("7,7", 3, false, 0, 0, 1, 5, 0, "2");
        Launcher.settle();
        login("1001");
        Engine.REPORTS.clear();
        JavaSocialManager.requestFriendsInfo();
        Launcher.settle();
        // The entry with id -99 and blank fields marks the end of the list.
        assertEquals(List.of("nativeOnFriendsInfoObtained(1002, Bob, Hart, , 7,7, 3)",
                "nativeOnFriendsInfoObtained(1003, Cleo, Diaz, -1, -1, 0)",
                "nativeOnFriendsInfoObtained(-99,  ,  ,  ,  , 0)"), Engine.REPORTS);
    }

    @Test
    public void postIsSharedAndFailsWithNobodySignedIn() throws Exception {
        start("facebook.account=1001");
        JavaSocialManager.postOnFacebook("Level 5!");
        Launcher.settle();
        // ShareApi records each post as an array whose third element is the text.
        assertEquals("Level 5!", ShareApi.POSTS.get(ShareApi.POSTS.size() - 1)[2]);
        assertReported("nativeCallbackPostOnFacebook(1)");
        // An empty account means nobody is signed in, so the post reports 0.
        System.setProperty("facebook.account", "");
        JavaSocialManager.postOnFacebook("Level 6!");
        Launcher.settle();
        assertReported("nativeCallbackPostOnFacebook(0)");
    }

    @Test
    public void inviteShowsTheAppInviteWithTheLink() throws Exception {
        start();
        JavaSocialManager.openRequestWindow();
        // Exactly one invite was shown, carrying the game page link.
        assertEquals(List.of("https://social.example/game-page"), AppInviteDialog.INVITES);
    }
}
