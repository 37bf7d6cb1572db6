/*
 * Robolectric tests of the purchase flow through JavaPurchaseManager against test billing
 * services. They cover prices reaching the game and being cached for the next start, unpaid, paid
 * and forged purchases, the backends chosen by setting string.5, and a store switched off by
 * string.8=0.
 */
package com.selterix.iap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.connect2media.billing.C2MBilling;
import com.selterix.GameTest;

import host.BillingService;
import host.Engine;
import host.Launcher;
import host.ParseServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

public class StoreTest extends GameTest {
    /** The billing stand-in made paid, here among the tests alone: it owns what is bought and signs with the test's key. */
    static class PaidStore extends BillingService {
        /**
         * A new RSA pair for each store. The test passes its public key as setting string.1, so
         * only data signed here verifies.
         */
        final KeyPair keys;
        /**
         * SKUs the store counts as bought; consumePurchase removes them by token, which data()
         * makes equal to the SKU.
         */
        final List<String> owned = new ArrayList<>();

        PaidStore(String... owned) throws Exception {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            this.owned.addAll(List.of(owned));
        }

        /**
         * The token equals the SKU, so "linara.coin2" gets token linara.coin2 and consuming by
         * token finds the owned entry.
         */
        String data(String sku) {
            return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + sku + "\"}";
        }

        /**
         * Uses the same algorithm and default-charset bytes as Security.verifyPurchase; NO_WRAP
         * keeps the Base64 on one line.
         */
        String sign(String data) throws Exception {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data.getBytes());
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        }

        @Override
        public Bundle getPurchases(int api, String pkg, String type, String token) {
            Bundle b = super.getPurchases(api, pkg, type, token);
            try {
                for (String sku : owned) {
                    b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(data(sku));
                    b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(sign(data(sku)));
                }
            } catch (Exception e) {
                // The overridden method declares no checked exceptions, so a signing failure is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return b;
        }

        @Override
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            // Buying marks the SKU as owned straight away, so the consume that follows a credited
            // buy finds it.
            owned.add(sku);
            Bundle b = response(0);
            // IabHelper calls getIntentSender on this, so a real PendingIntent is required;
            // Robolectric records the launch instead of showing a page.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public int consumePurchase(int api, String pkg, String token) {
            // A token that is not owned gives a non-zero response, so the consume fails.
            return owned.remove(token) ? 0 : 8;
        }
    }

    /**
     * The Parse test server keeps objects across tests, so each test compares against a baseline
     * count taken first.
     */
    private static int purchaseEvents() {
        return ParseServer.CLASSES.getOrDefault("Purchase_Analytics", List.of()).size();
    }

    /** Buys through the store's buy page, which answers with the data and signature given. */
    private void buy(int code, String data, String signature) throws Exception {
        JavaPurchaseManager.fromNativePurchaseClicked(code);
        // Reads the request code the purchase was actually launched with, so the result is
        // claimed. Response 0 then leaves the decision to the signature check.
        int request = shadowOf(activity.get()).getLastIntentSenderRequest().requestCode;
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        shadowOf(activity.get()).callOnActivityResult(request, Activity.RESULT_OK, result);
        Launcher.settle();
    }

    @Test
    public void storePricesReachTheGameAndAreSentFromTheCacheAtTheNextStart() throws Exception {
        start();
        assertReported("nativeSetPrice(5, $49.99)");
        // isBillingSupported returning 3 fails setup, so the six reports of this second start can
        // only come from prices cached by the first.
        start(new BillingService() {
            @Override
            public int isBillingSupported(int api, String pkg, String type) {
                return 3;
            }
        });
        assertEquals(6, Engine.REPORTS.size());
        assertReported("nativeSetPrice(5, $49.99)");
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        start();
        JavaPurchaseManager.fromNativePurchaseClicked(2);
        Launcher.settle();
        assertReported("nativeOnPurchaseDone(2, -1)");
    }

    @Test
    public void paidPurchasesAreConsumedAndCreditedAndForgedOnesFail() throws Exception {
        // linara.coin4 is owned from the start, so the startup inventory credits it as purchase
        // code 3; code n maps to coin(n+1).
        PaidStore store = new PaidStore("linara.coin4");
        int events = purchaseEvents();
        start(store, "string.1=" + Base64.encodeToString(store.keys.getPublic().getEncoded(), Base64.NO_WRAP));
        assertReported("nativeOnPurchaseDone(3, 1)");

        buy(1, store.data("linara.coin2"), store.sign(store.data("linara.coin2")));
        assertReported("nativeOnPurchaseDone(1, 1)");
        // Both coin4 and coin2 were consumed, which empties owned.
        assertTrue(store.owned.isEmpty());
        // One analytics event for the startup credit and one for this buy, the second with
        // purchaseCode 1.
        assertEquals(events + 2, purchaseEvents());
        assertEquals(1, ParseServer.CLASSES.get("Purchase_Analytics").get(events + 1).getInt("purchaseCode"));

        // coin3's data with coin1's signature fails verification, so purchase 2 reports -1 and
        // logs no event.
        buy(2, store.data("linara.coin3"), store.sign(store.data("linara.coin1")));
        assertReported("nativeOnPurchaseDone(2, -1)");
        assertEquals(events + 2, purchaseEvents());
    }

    @Test
    public void bazaarStoreServesTheSameFlow() throws Exception {
        // string.5=2 picks the second store, whose package IabHelper binds to; the flow itself is
        // the same.
        start("string.5=2");
        assertEquals("com.farsitel.bazaar", IabHelper.PACKAGE_NAME);
        assertReported("nativeSetPrice(0, $0.99)");
        JavaPurchaseManager.fromNativePurchaseClicked(0);
        Launcher.settle();
        assertReported("nativeOnPurchaseDone(0, -1)");
    }

    @Test
    public void connect2MediaPurchaseReachesItsBillingWithTheApplicationCode() throws Exception {
        // string.5=3 picks Connect2MediaManager. Purchase 4 maps to linara.coin5, and this billing
        // class always answers unpaid.
        start("string.5=3");
        JavaPurchaseManager.fromNativePurchaseClicked(4);
        Launcher.settle();
        // Entries read "applicationCode sku", which shows the application code reached the billing
        // object.
        assertEquals("c2m-app-code linara.coin5", C2MBilling.PURCHASES.get(C2MBilling.PURCHASES.size() - 1));
        assertReported("nativeOnPurchaseDone(4, -1)");
    }

    @Test
    public void storeSwitchedOffDoesNothing() throws Exception {
        // With the store off, a purchase click, a full lifecycle and settling produce no report at
        // all, not even prices.
        start("string.8=0");
        JavaPurchaseManager.fromNativePurchaseClicked(1);
        activity.pause().resume().pause().stop().destroy();
        Launcher.settle();
        assertTrue(Engine.REPORTS.toString(), Engine.REPORTS.isEmpty());
    }
}
