/*
 * Connects native code to one platform-specific purchase backend through static state. onCreate
 * stores the activity, reads the platform code from native string key 5, restores cached prices
 * and sends them to native, creates a backend for platform codes 1 to 3, and starts its setup. The
 * other lifecycle methods and native requests forward to that backend, each only when native
 * string key 8 is not "0". The forwarding methods call purchaserInstance directly, so onCreate
 * must have created it first.
 */
package com.selterix.iap.util;

import android.app.Activity;
import android.content.Intent;

public class JavaPurchaseManager {
    private static boolean D = false ;
    private static String TAG = "JavaPurchaseManager";

    static final int PURCHASE_FAILED = -1 ;
    static final int PURCHASE_COMPLETED = 1 ;
    
    /**
     * Stays -1 until onCreate parses it; codes 1, 2 and 3 choose both the backend and the native
     * key used for the application code.
     */
    public static int platformCode = -1 ;
    
    public static Activity runningActivity ;

    /**
     * Created once in onCreate; the null check keeps the same backend across later onCreate calls,
     * which only replace runningActivity.
     */
    private static PurchaseManagerBase purchaserInstance = null ;

    private static JavaPurchaseManager pInstance = null ;

    public static JavaPurchaseManager getInstance() {
        if (pInstance == null) {
            pInstance = new JavaPurchaseManager() ;
        }

        return pInstance ;
    }

    /**
     * A null or empty array is ignored, so earlier prices stay. Otherwise entry i is sent to
     * native as the price of product i. GooglePurchaseManager passes one entry per SKU, with "?"
     * where it found no details.
     */
    public static void setPricingFromOnline(String[] priceArrayLocal){
    	
    	if((priceArrayLocal!= null) && (priceArrayLocal.length>0)){
    		priceArray = priceArrayLocal ;
    		
    		for(int idx = 0 ; idx < priceArray.length ; idx++)
    			JavaPurchaseManager.nativeSetPrice(idx, priceArray[idx]);
    		
    		
    		// save locally
            PriceArrayHolder.context = runningActivity.getApplicationContext() ;
    		// PriceArrayHolder reads its static context, so the line above must set it from
    		// runningActivity before saveData runs.
    		PriceArrayHolder p = new PriceArrayHolder() ;
    		p.prices = priceArray ;
    		PriceArrayHolder.saveData(p);
    		
    	}
    	
    }
    


    private static String[] priceArray ;
    
    public JavaPurchaseManager(){
    }
    
    /**
     * Maps platform code 1, 2 or 3 to native string key 1, 6 or 7, and any other code to "N/A".
     * GooglePurchaseManager passes the result to IabHelper as its public key.
     */
    public static String getAndroidApplicationCode(){

    	String str = "N/A";

    	if(platformCode == 1){// Google
			str = JavaPurchaseManager.nativeGetString(1) ;
    	}else if(platformCode == 2){ // cafe bazaar
			str = JavaPurchaseManager.nativeGetString(6) ;
    	}else if(platformCode == 3){ // Connect-2-Media
			str = JavaPurchaseManager.nativeGetString(7) ;
    	}

    	return str ;
    }

    
    /**
     * When key 8 is "0" the click is dropped and nativeOnPurchaseDone is never called for it.
     */
    public static void fromNativePurchaseClicked(int purchaseCode){
    	if( ! JavaPurchaseManager.nativeGetString(8).equals("0"))
        		purchaserInstance.fromNativePurchaseClicked(purchaseCode) ;
    }
    
    public static void fromNativeEnsureSetup(){
    	if( ! JavaPurchaseManager.nativeGetString(8).equals("0"))
        	purchaserInstance.fromNativeEnsureSetup() ;
    }

    /**
     * The status is PURCHASE_FAILED or PURCHASE_COMPLETED.
     */
    public static native void nativeOnPurchaseDone(int purchaseCode, int status) ; //status: -1:failed, 1:completed

    public static native void nativeSetQuantity(int prodCode, int qtt) ;

    private static native void nativeSetPrice(int idx, String price) ;  

    public static native String nativeGetString(int key) ;

    public void onCreate(Activity activity){
    	if( ! JavaPurchaseManager.nativeGetString(8).equals("0")){
        	runningActivity = activity ;
        	// parseInt throws NumberFormatException if key 5 is not a whole number.
        	platformCode = Integer.parseInt(JavaPurchaseManager.nativeGetString(5)) ;
        	
        	// Getting the price from the storage
            PriceArrayHolder.context = runningActivity.getApplicationContext() ;
        	PriceArrayHolder p = PriceArrayHolder.loadData();

        	// loadData returns null when the file is missing or unreadable; priceArray then keeps
        	// any value it already had.
        	if(p != null)
        	if((p.prices != null) && (p.prices.length > 0))
        		priceArray = p.prices ;
        		
        	
        	if((priceArray!= null) && (priceArray.length>0))
        	for(int idx = 0 ; idx < priceArray.length ; idx++){
        		JavaPurchaseManager.nativeSetPrice(idx, priceArray[idx]) ;
        	}
        	
        	
        	if(purchaserInstance == null){
        		if(platformCode == 1){// google
	        			// Codes 1 and 2 both use GooglePurchaseManager and differ only in these
	        			// static IabHelper fields, so the fields must be set before setup starts.
	        			IabHelper.INTENT_NAME = "com.android.vending.billing.InAppBillingService.BIND" ;
	        			IabHelper.PACKAGE_NAME = "com.android.vending" ;

	        			purchaserInstance = new GooglePurchaseManager() ;

        		}else if(platformCode == 2){// cafe-bazaar
	        			IabHelper.INTENT_NAME = "ir.cafebazaar.pardakht.InAppBillingService.BIND" ;
	        			IabHelper.PACKAGE_NAME = "com.farsitel.bazaar" ;

	        			purchaserInstance = new GooglePurchaseManager() ;

        		}else if(platformCode == 3){// CONNECT-2-MEDIA
	        			purchaserInstance = new Connect2MediaManager() ;
        		}
        	}


        	// For GooglePurchaseManager this starts the asynchronous IabHelper setup; on success
        	// it queries inventory and calls setPricingFromOnline, replacing the cached prices.
        	fromNativeEnsureSetup() ;
    	}
    }
    
    public void onDestroy(){
    	if( ! JavaPurchaseManager.nativeGetString(8).equals("0"))
    		purchaserInstance.onDestroy() ;
    }
    
    public void onPause() {
    	if( ! JavaPurchaseManager.nativeGetString(8).equals("0"))
    		purchaserInstance.onPause() ;
    }

    public void onResume() {
    	if( ! JavaPurchaseManager.nativeGetString(8).equals("0"))
    		purchaserInstance.onResume() ;
    }   



    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Returns false when key 8 is "0"; otherwise the backend's answer, which is false unless
    	// the backend overrides it.
    	if( JavaPurchaseManager.nativeGetString(8).equals("0")) return false ;
    	return purchaserInstance.onActivityResult(requestCode, resultCode, data) ;
    }
    
    public final static boolean debuggin = false ;
}
