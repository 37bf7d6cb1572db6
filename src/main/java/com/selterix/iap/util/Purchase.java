/*
 * Parses the purchase JSON in the constructor and keeps only the SKU and the token. Missing fields
 * become empty strings, while malformed JSON throws JSONException. The token comes from
 * purchaseToken and falls back to token.
 */
package com.selterix.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it. */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken", o.optString("token"));
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase(" + mSku + ")";
    }
}
