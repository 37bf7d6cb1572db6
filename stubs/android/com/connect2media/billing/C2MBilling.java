// Stand-in for Connect-2-Media's billing SDK (served by no registry): the calls Connect2MediaManager
// makes. It keeps each purchase asked for and answers every one unpaid.
package com.connect2media.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class C2MBilling {
    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    /** Each purchase asked for, as "applicationCode sku". */
    public static final List<String> PURCHASES = new ArrayList<>();

    private final String applicationCode;

    public C2MBilling(Activity activity, String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public void purchase(final String sku, final PurchaseListener listener) {
        PURCHASES.add(applicationCode + " " + sku);
        System.out.println("connect2media: buy " + sku + " for " + applicationCode + " unpaid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPurchaseResult(sku, false);
            }
        });
    }

    public void release() {
    }
}
