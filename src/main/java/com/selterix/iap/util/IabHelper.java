/*
 * Wraps the store's billing service binder. startSetup binds to the service named by the static
 * INTENT_NAME and PACKAGE_NAME, which must be set before it runs, and reports whether API 3
 * supports in-app items. After setup, inventory queries and consumes each run on a new thread. A
 * purchase is launched on the caller's thread and completed through handleActivityResult, which
 * the hosting activity must forward to it. Only one purchase is tracked at a time: the request
 * code, SKU and listener of the latest launch are kept in fields, and each launch overwrites them.
 */
package com.selterix.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/** In-app billing v3 over the store's IInAppBillingService; listeners run on the main thread. */
public class IabHelper {
    /** Bind action and package of the store's billing service. */
    public static String INTENT_NAME, PACKAGE_NAME;

    /**
     * Application context, so the helper keeps no activity alive; both bind and unbind use it.
     */
    private final Context mContext;
    /**
     * Base64 X.509 RSA key that every purchase signature is checked against, both in inventory
     * queries and after a buy.
     */
    private final String mKey;
    private final String mPackage;
    private boolean mBound;
    private ServiceConnection mConnection;
    /**
     * Null until the service connects, and again after a disconnect or dispose. Calls made then
     * throw, and each public caller catches that and reports it as a failed result.
     */
    private IInAppBillingService mService;
    /**
     * Latest inventory, written on the query's worker thread; null until the first query finishes.
     */
    private Inventory mInventory;

    /**
     * -1 until the first launch. handleActivityResult claims only results that carry this stored
     * code.
     */
    private int mRequestCode = -1;
    private String mSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mKey = base64PublicKey;
        mPackage = mContext.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * The listener is called from onServiceConnected, and again on each reconnection, or once
     * through post when binding is refused. isBillingSupported returning 0 means success, any
     * other code fails, and an exception gives -1001.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult r;
                try {
                    int code = mService.isBillingSupported(3, mPackage, "inapp");
                    r = new IabResult(code, code == 0 ? "Setup successful" : "Billing v3 not supported");
                } catch (Exception e) {
                    r = new IabResult(-1001, "Setup failed: " + e);
                }
                listener.onIabSetupFinished(r);
            }
        };
        mBound = mContext.bindService(new Intent(INTENT_NAME).setPackage(PACKAGE_NAME),
                mConnection, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            // bindService returned false, so no connection callback will ever come; response 3
            // tells the caller at once.
            post(() -> listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable")));
        }
    }

    /**
     * A second call skips the unbind because mBound is already false.
     */
    public void dispose() {
        if (mBound) mContext.unbindService(mConnection);
        mBound = false;
        mService = null;
    }

    /**
     * Any exception, including a null mService before setup, becomes -1001. The inventory is
     * stored and delivered even on failure, holding whatever purchases were added before the
     * error.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult r;
            try {
                r = refresh(inv, querySkuDetails, moreSkus);
            } catch (Exception e) {
                r = new IabResult(-1001, "Inventory query failed: " + e);
            }
            mInventory = inv;
            IabResult res = r;
            post(() -> listener.onQueryInventoryFinished(res, inv));
        }).start();
    }

    /**
     * Pages through owned purchases, following the continuation token until it is null or empty.
     * Only purchases whose signature verifies are kept; the rest are dropped without a report. If
     * details is set, all skus are queried in one request, and a null skus list throws, which the
     * caller turns into -1001. A non-zero RESPONSE_CODE returns at once with that code and leaves
     * inv partly filled.
     */
    private IabResult refresh(Inventory inv, boolean details, List<String> skus) throws Exception {
        String token = null;
        Bundle b;
        int code;
        do {
            b = mService.getPurchases(3, mPackage, "inapp", token);
            if ((code = b.getInt("RESPONSE_CODE")) != 0) return new IabResult(code, "Error getting purchases");
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel, so entry i of one belongs with entry i of
            // the other.
            for (int i = 0; i < data.size(); i++) {
                if (Security.verifyPurchase(mKey, data.get(i), sigs.get(i))) {
                    inv.addPurchase(new Purchase(data.get(i), sigs.get(i)));
                }
            }
            token = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        if (details) {
            Bundle q = new Bundle();
            q.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
            b = mService.getSkuDetails(3, mPackage, "inapp", q);
            if ((code = b.getInt("RESPONSE_CODE")) != 0) return new IabResult(code, "Error getting SKU details");
            for (String json : b.getStringArrayList("DETAILS_LIST")) inv.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(0, "Inventory refreshed");
    }

    /**
     * The request code, SKU and listener are recorded before anything can fail, so purchaseFailed
     * can name the SKU. A non-zero buy-intent response fails with that code. Any exception, such
     * as a null service or a missing BUY_INTENT, fails with -1004.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mSku = sku;
        mPurchaseListener = listener;
        try {
            Bundle b = mService.getBuyIntent(3, mPackage, sku, "inapp", extraData);
            int code = b.getInt("RESPONSE_CODE");
            if (code != 0) {
                purchaseFailed(code, "Unable to buy item");
                return;
            }
            PendingIntent pi = b.getParcelable("BUY_INTENT");
            act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            purchaseFailed(-1004, "Purchase launch failed: " + e);
        }
    }

    /**
     * Returns false for other request codes so the caller can pass them on. For a match: a result
     * other than RESULT_OK gives -1005, a non-zero RESPONSE_CODE gives that code (a missing extra
     * counts as 0), a bad signature gives -1003, and an exception such as null data gives -1002.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) return false;
        if (resultCode != Activity.RESULT_OK) {
            purchaseFailed(-1005, "Purchase cancelled");
            return true;
        }
        try {
            int code = data.getIntExtra("RESPONSE_CODE", 0);
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (code != 0) {
                purchaseFailed(code, "Purchase failed");
            } else if (!Security.verifyPurchase(mKey, json, sig)) {
                purchaseFailed(-1003, "Signature verification failed");
            } else {
                deliver(new IabResult(0, "Success"), new Purchase(json, sig));
            }
        } catch (Exception e) {
            purchaseFailed(-1002, "Bad purchase result: " + e);
        }
        return true;
    }

    /** Fails the launched purchase, handing on a Purchase with just its SKU. */
    private void purchaseFailed(int code, String message) {
        Purchase p = null;
        try {
            // If this JSON fails to parse, for example because the SKU contains a quote, the
            // listener gets a null Purchase.
            p = new Purchase("{\"productId\":\"" + mSku + "\"}", null);
        } catch (Exception ignored) {
        }
        deliver(new IabResult(code, message), p);
    }

    /**
     * Delivers to the listener of the latest launch; with none set, the result is dropped.
     */
    private void deliver(IabResult r, Purchase p) {
        OnIabPurchaseFinishedListener l = mPurchaseListener;
        if (l != null) post(() -> l.onIabPurchaseFinished(r, p));
    }

    /**
     * The purchase's token identifies it to the service, and response 0 means it was consumed. The
     * listener may be null, as consumeTestAccountPurchased passes.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        new Thread(() -> {
            IabResult r;
            try {
                int code = mService.consumePurchase(3, mPackage, purchase.getToken());
                r = new IabResult(code, (code == 0 ? "Consumed " : "Error consuming ") + purchase.getSku());
            } catch (Exception e) {
                r = new IabResult(-1001, "Consume failed: " + e);
            }
            IabResult res = r;
            if (listener != null) post(() -> listener.onConsumeFinished(purchase, res));
        }).start();
    }

    /** Debug only: consumes every purchase of the last inventory query. */
    public void consumeTestAccountPurchased() {
        // Throws NullPointerException if no inventory query has finished yet.
        for (Purchase p : mInventory.mPurchaseMap.values()) consumeAsync(p, null);
    }

    /** Runs r now on the main thread, else posts it there. */
    private void post(Runnable r) {
        // Running inline on the main thread makes delivery synchronous there, so a result raised
        // from handleActivityResult reaches the listener before that call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

}
