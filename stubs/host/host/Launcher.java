// Stand-in for the launcher: Android's and the game engine's part, no more. It runs AppActivity under
// Robolectric, grants the manifest's permissions, binds the billing stand-in, starts the Parse server
// stand-in, then reads typed commands, each calling one entry point as the engine would.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.selterix.bubblehubblegame.AppActivity;
import com.selterix.iap.util.JavaPurchaseManager;
import com.selterix.social.JavaSocialManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final String HELP = "commands: buy <0-5> | login [version] | upload <scores> <level> <rated> <earnedCoins> <usedCoins>"
            + " <lives> <maxLives> <lastLifeTime> <played> | friends | post <text> | invite | rate | website <link> | account [id]";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    /** Android's part: permissions granted, the billing service and the stores' apps installed, the Parse server up. */
    public static ActivityController<AppActivity> start(BillingService store) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        BillingService.bind(app, store);
        if (System.getProperty("parse.server") == null) ParseServer.start();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Installs an app that opens the intent's link. */
    public static void installAppFor(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
    }

    /** Runs what the main thread and the background threads hand on, for about a second. */
    public static void settle() throws InterruptedException {
        // Work posted to the main looper runs only here, in 50 idle rounds with 20 ms sleeps, not
        // continuously as on a device; anything slower waits for the next command.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Activities the app starts are only printed, never launched.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            System.out.println("android: started " + i.getAction() + " " + i.getData());
    }

    @Test
    public void run() throws Exception {
        ActivityController<AppActivity> activity = start(new BillingService());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Without these fake installs, the market and bazaar links would resolve to no app.
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        installAppFor(new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + pkg)));
        settle();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" +", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                command(w[0], arg);
            } catch (RuntimeException e) {
                System.out.println("error: " + e + "\n" + HELP);
            }
            settle();
        }
        activity.pause().stop().destroy();
        settle();
    }

    static void command(String name, String arg) {
        String[] a = arg.split(" ");
        switch (name) {
            case "buy": JavaPurchaseManager.fromNativePurchaseClicked(Integer.parseInt(arg)); break;
            case "login": JavaSocialManager.requestMainUserInfo(arg.isEmpty() ? 1 : Integer.parseInt(arg)); break;
            case "upload":
                JavaSocialManager.uploadMainUserInfo(a[0], Integer.parseInt(a[1]), Boolean.parseBoolean(a[2]), Integer.parseInt(a[3]),
                        Integer.parseInt(a[4]), Integer.parseInt(a[5]), Integer.parseInt(a[6]), Double.parseDouble(a[7]), a[8]);
                break;
            case "friends": JavaSocialManager.requestFriendsInfo(); break;
            case "post": JavaSocialManager.postOnFacebook(arg); break;
            case "invite": JavaSocialManager.openRequestWindow(); break;
            case "rate": JavaSocialManager.rateTheApp(); break;
            case "website": JavaSocialManager.openWebsite(arg); break;
            case "account": System.setProperty("facebook.account", arg); break;
            default: System.out.println(HELP);
        }
    }
}
