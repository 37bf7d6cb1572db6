/*
 * Keeps only productId and the formatted price string. Missing fields become empty strings, and
 * malformed JSON throws, which IabHelper's inventory query reports as -1001.
 */
package com.selterix.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A store item's details, from the billing service's JSON. */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
