/*
 * Purchase backend that sells through the C2MBilling SDK. The SDK is created on first setup from
 * the running activity and the application code, and each paid or unpaid answer becomes the base
 * class's success or error callback for the same purchase code.
 */
package com.selterix.iap.util;

import com.connect2media.billing.C2MBilling;

public class Connect2MediaManager extends PurchaseManagerBase {
    private C2MBilling billing;

    @Override
    public void fromNativeEnsureSetup() {
        // Repeated setup calls keep the one instance until onDestroy clears it.
        if (billing == null)
            billing = new C2MBilling(JavaPurchaseManager.runningActivity, JavaPurchaseManager.getAndroidApplicationCode());
    }

    @Override
    public void fromNativePurchaseClicked(final int purchaseCode) {
        // Before setup, or after onDestroy, the purchase fails at once.
        if (billing == null) {
            onPurchaseError(purchaseCode);
            return;
        }
        // purchaseCode indexes SKU_ARRAY, so a code outside the array throws here instead of
        // failing through the listener.
        billing.purchase(SKU_ARRAY[purchaseCode], new C2MBilling.PurchaseListener() {
            public void onPurchaseResult(String sku, boolean paid) {
                if (paid) onPurchaseSucceeded(purchaseCode);
                else onPurchaseError(purchaseCode);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (billing != null) {
            billing.release();
            billing = null;
        }
    }
}
