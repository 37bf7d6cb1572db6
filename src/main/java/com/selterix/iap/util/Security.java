/*
 * Verifies a SHA1withRSA signature over the data's bytes with the Base64-decoded X.509 public key.
 * Any failure ends as false: a malformed key, undecodable Base64, null input, or a signature that
 * simply does not match. Exceptions are logged under TAG.
 */
package com.selterix.iap.util;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks purchase data against its signature with the store's RSA key; empty input fails. */
public class Security {
    private static final String TAG = "IABUtil/Security";

    public static void enableDebugging(boolean debug) {
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // Converts with the default charset, which on Android is UTF-8, so the signer must
            // have signed the same bytes.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
