package com.sollario.subscriptionsdk.google;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

/** What is known of Google Play: the SKU details last fetched and the owned, verified purchases. */
public class PS_GooglePurchaseHelper {
    private final String mPublicKey;
    HashMap<String, SkuDetails> mSkuDetails = new HashMap<>();
    HashMap<String, Long> mPurchases = new HashMap<>();

    PS_GooglePurchaseHelper(String publicKey) {
        mPublicKey = publicKey;
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    /** Each owned and verified SKU to its expiry time in ms. */
    public HashMap<String, Long> getPurchases() {
        return mPurchases;
    }

    public long getExpiryDate(String sku) {
        Long expiry = mPurchases.get(sku);
        return expiry == null ? 0 : expiry;
    }

    /**
     * Adds the purchase's SKUs to purchases, with the expiry time that the purchase's JSON gives (0
     * when none), when its signature holds for the licence key (SHA1withRSA over the JSON).
     */
    boolean addIfVerified(Purchase purchase, HashMap<String, Long> purchases) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
            if (!signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                return false;
            }
            long expiry = new JSONObject(purchase.getOriginalJson()).optLong("expiryTimeMillis");
            for (String sku : purchase.getSkus()) {
                purchases.put(sku, expiry);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
