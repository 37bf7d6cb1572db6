/*
 * Gives platform backends no-op lifecycle and native-request defaults, plus shared reporting of
 * purchase results to native.
 */
package com.selterix.iap.util;

import android.content.Intent;

import com.selterix.social.JavaSocialManager;

public abstract class PurchaseManagerBase {
	/**
	 * An index in this array is the purchase code used with native, for prices and results alike.
	 */
	static final String[] SKU_ARRAY = {"linara.coin1", "linara.coin2", "linara.coin3", "linara.coin4", "linara.coin5", "linara.coin6" } ;
	
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	return false ;
    }    
    public void onDestroy(){}
    public void onPause() {} 
    public void onResume() {}
    public void fromNativePurchaseClicked(int purchaseCode) {}
    public void fromNativeEnsureSetup() {}
    
    /**
     * purchaseCode is -1 when GooglePurchaseManager found no matching SKU.
     */
    void onPurchaseSucceeded(int purchaseCode){
    	JavaPurchaseManager.nativeOnPurchaseDone(purchaseCode, JavaPurchaseManager.PURCHASE_COMPLETED) ;
		JavaSocialManager.getInstance().sendPurchaseEvent(purchaseCode);
    }
    
    void onPurchaseError(int purchaseCode){
    	JavaPurchaseManager.nativeOnPurchaseDone(purchaseCode, JavaPurchaseManager.PURCHASE_FAILED) ;
    }    
    
};
