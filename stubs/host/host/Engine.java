/*
 * Native callbacks change no game state here: each is only formatted as call(arg, ...), with
 * brackets turned into parentheses, then printed and appended to REPORTS for tests to read, while
 * string lookups come from a system property or the properties file.
 */
package host;

import com.selterix.iap.util.JavaPurchaseManager;
import com.selterix.social.JavaSocialManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the game's native engine: Robolectric shadows answer the native methods of
 * JavaPurchaseManager and JavaSocialManager. nativeGetString reads stubs/engine.properties,
 * where -Dstring.KEY=value overrides a key; every other call is printed and kept in REPORTS.
 */
public class Engine {
    public static final List<String> REPORTS = new ArrayList<>();
    private static final Properties SETTINGS = new Properties();

    static {
        try (FileReader in = new FileReader("stubs/engine.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String string(int key) {
        return System.getProperty("string." + key, SETTINGS.getProperty(Integer.toString(key)));
    }

    static synchronized void report(String call, Object... args) {
        String line = call + Arrays.deepToString(args).replace('[', '(').replace(']', ')');
        REPORTS.add(line);
        System.out.println("engine: " + line);
    }

    @Implements(JavaPurchaseManager.class)
    public static class Purchases {
        @Implementation
        public static String nativeGetString(int key) {
            return string(key);
        }

        @Implementation
        public static void nativeOnPurchaseDone(int purchaseCode, int status) {
            report("nativeOnPurchaseDone", purchaseCode, status);
        }

        @Implementation
        public static void nativeSetQuantity(int prodCode, int qtt) {
            report("nativeSetQuantity", prodCode, qtt);
        }

        @Implementation
        protected static void nativeSetPrice(int idx, String price) {
            report("nativeSetPrice", idx, price);
        }
    }

    @Implements(JavaSocialManager.class)
    public static class Social {
        @Implementation
        public static String nativeGetString(int id) {
            return string(id);
        }

        @Implementation
        public static void nativeOnFriendsInfoObtained(String id, String firstName, String lastName, String picURL, String scores, int maxLevelReached) {
            report("nativeOnFriendsInfoObtained", id, firstName, lastName, picURL, scores, maxLevelReached);
        }

        @Implementation
        public static void nativeOnMainUserInfoObtained(String id, String firstName, String lastName, String picURL, String scores, int maxLevelReached, boolean hasRated, int earnedCoins, int usedCoins, int activeLive, int maxLives, double lastTimeLifeEarned, String analyticsPlayed) {
            report("nativeOnMainUserInfoObtained", id, firstName, lastName, picURL, scores, maxLevelReached, hasRated, earnedCoins, usedCoins, activeLive, maxLives, lastTimeLifeEarned, analyticsPlayed);
        }

        @Implementation
        public static void nativeCallbackPostOnFacebook(int isSuccess) {
            report("nativeCallbackPostOnFacebook", isSuccess);
        }
    }
}
