package com.selterix.iap.util;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class GooglePurchaseManager extends PurchaseManagerBase {
    private static boolean debuggin = false ;
	private boolean D = debuggin ;
	private static String TAG = "GooglePurchaseManager";


	private boolean isSetupDone = false ;
    IabHelper mHelper;


    static final int RC_REQUEST = 12424;


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (D) Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            if(debuggin){
            	mHelper.consumeTestAccountPurchased() ;
            }

            // Is it a failure?
            if (result.isFailure()) {
        		Log.d(TAG, "Query inventory was Failure.");
                return;
            }

            Log.d(TAG, "Query inventory was successful.");


            String[] priceArray = new String[SKU_ARRAY.length] ;

            for(int i = 0 ; i < SKU_ARRAY.length ; i++){
            	priceArray[i] = "?" ;

                SkuDetails sdd = inventory.getSkuDetails(SKU_ARRAY[i]);
                if(sdd != null){
                	priceArray[i] = sdd.getPrice() ;
                }


				if (D) Log.d(TAG, "\tpriceArray[i]=" + priceArray[i]);
            }

			 JavaPurchaseManager.setPricingFromOnline(priceArray);

            
            // Consume the first owned purchase found, if any
            for (int i = 0 ; i < SKU_ARRAY.length ; i++){
                 Purchase p = inventory.getPurchase(SKU_ARRAY[i]);
                 if (p != null && verifyDeveloperPayload(p)) {
                     Log.d(TAG, "We have gas. Consuming it.");
                     	mHelper.consumeAsync(inventory.getPurchase(SKU_ARRAY[i]), mConsumeFinishedListener);
                     return;
                 }            	
            }
            
            

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (D) Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;



            int purchaseIdx = -1 ;

            if(null != purchase){
            	for(int i = 0 ; i < SKU_ARRAY.length ; i++){
                	if(purchase.getSku().equals(SKU_ARRAY[i])){
                		purchaseIdx = i ;
                	}
                }
            }


            if (result.isFailure()) {
                Log.d(TAG, "Purchase Failed.");
                onPurchaseError(purchaseIdx) ;
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
            	Log.d(TAG, "Purchase Failed.");
            	onPurchaseError(purchaseIdx) ;
                return;
            }

            Log.d(TAG, "Purchase successful.");


            mHelper.consumeAsync(purchase, mConsumeFinishedListener);


        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;


            int purchaseIdx = -1 ;

            if(null != purchase){
            	for(int i = 0 ; i < SKU_ARRAY.length ; i++){
                	if(purchase.getSku().equals(SKU_ARRAY[i])){
                		purchaseIdx = i ;
                	}
                }
            }


            if (result.isSuccess()) {
                onPurchaseSucceeded(purchaseIdx) ;
            }
            else {
            	onPurchaseError(purchaseIdx) ;
            }

            Log.d(TAG, "End consumption flow.");
        }
    };


    
    @Override
    public void fromNativeEnsureSetup(){
    	initSetup() ;
    }


    
    
    public GooglePurchaseManager(){
    }



    @Override
    public void onDestroy(){
    	if (mHelper != null) {
            mHelper.dispose();
            mHelper = null ;
            isSetupDone = false ;
    	}
    	
    	
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(D) Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return false ;

        // Pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    
    
    private void initSetup(){
    	if(!isSetupDone){
    		isSetupDone = false ;

            String base64EncodedPublicKey = JavaPurchaseManager.getAndroidApplicationCode();

            // Create the helper, passing it our context and the public key to verify signatures with
            if (D) Log.d(TAG, "Creating IAB helper.");

            mHelper = new IabHelper(JavaPurchaseManager.runningActivity, base64EncodedPublicKey);


            Security.enableDebugging(debuggin) ;
            mHelper.enableDebugLogging(debuggin);



            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            if (D) Log.d(TAG, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (D) Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        if (D) Log.d(TAG, "Setup finished with problem for in-app-purchase");
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null || isSetupDone) return;

                    isSetupDone = true ;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    if (D) Log.d(TAG, "Setup successful. Querying inventory.");



                    ArrayList<String> skuList = new ArrayList<String>() ;
                    for(int idx = 0 ; idx < SKU_ARRAY.length ; idx++)
                    	skuList.add(SKU_ARRAY[idx]) ;


                    mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                }
            });
    	}
    	
    }

	boolean verifyDeveloperPayload(Purchase p) {

		return true ; //TODO: to be implemented in real-life !
	}

    @Override
    public void fromNativePurchaseClicked(int purchaseCode){
    	if(D) Log.d(TAG, "onPurchaseClicked purchaseCode=" + purchaseCode);

    	// launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
    	String payload = "" ;

    	if(mHelper != null)
    		mHelper.launchPurchaseFlow(JavaPurchaseManager.runningActivity, SKU_ARRAY[purchaseCode], RC_REQUEST, mPurchaseFinishedListener, payload);
    	else
    		onPurchaseError(purchaseCode) ;

    }
    
}
