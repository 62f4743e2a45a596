/*
 * Loads product details and owned purchases from whichever store's billing manager it was given,
 * telling the Google Play and Amazon Appstore managers apart by their class. verifyProducts asks
 * the store about a list of SKUs and, on success, swaps in a fresh mProductMap of SKUHolder
 * values; on failure the old map is kept. verifyPurchases hands the reload of owned purchases to
 * the Play manager and fails at once for any other store.
 */
package com.sollario.feedapp.payments;

import android.app.Activity;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.HashMap;

/** The store's products, by SKU, and the owned purchases, on the store's billing manager. */
public class ProductsHelper {
    private final PS_BillingManager mBillingManager;
    /**
     * Replaced whole on each successful verifyProducts, so it holds only the SKUs of the last
     * request that the store knew.
     */
    HashMap<String, SKUHolder> mProductMap = new HashMap<>();

    public ProductsHelper(PS_BillingManager billingManager) {
        mBillingManager = billingManager;
    }

    /** Replaces mProductMap with what the store knows of those SKUs. */
    public void verifyProducts(ArrayList<String> productIds, Listeners.CompleteFailedListener listener) {
        if (mBillingManager instanceof PS_GoogleBillingManager) {
            PS_GoogleBillingManager googleBillingManager = (PS_GoogleBillingManager) mBillingManager;
            googleBillingManager.querySkuDetails(productIds, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    HashMap<String, SKUHolder> products = new HashMap<>();
                    for (String sku : productIds) {
                        // Reads the details that querySkuDetails has just stored in the purchase
                        // helper. A requested SKU the store did not return gives null and is left
                        // out, so asking for A and B with only A known yields a map of A alone.
                        SkuDetails details = googleBillingManager.getGooglePurchaseHelper().getSkuDetails(sku);
                        if (details != null) {
                            products.put(sku, new SKUHolder(sku, details.getTitle(), details.getDescription(), details.getPrice(), details.getType()));
                        }
                    }
                    mProductMap = products;
                    listener.complete();
                }

                @Override
                public void failed() {
                    listener.failed();
                }
            });
        } else {
            ((PS_AmazonBillingManager) mBillingManager).getSkuProductList(productIds, productMap -> {
                if (productMap == null) {
                    listener.failed();
                    return;
                }
                HashMap<String, SKUHolder> products = new HashMap<>();
                // Keys come from the products the store returned, not from productIds, so unknown
                // SKUs simply don't appear.
                for (Product product : productMap.values()) {
                    products.put(product.getSku(), new SKUHolder(product.getSku(), product.getTitle(), product.getDescription(), product.getPrice(), product.getProductType().toString()));
                }
                mProductMap = products;
                listener.complete();
            });
        }
    }

    /** Reloads the owned purchases. They are kept for Google Play alone, so the Appstore fails. */
    public void verifyPurchases(Activity activity, Listeners.CompleteFailedListener listener) {
        if (mBillingManager instanceof PS_GoogleBillingManager) {
            ((PS_GoogleBillingManager) mBillingManager).loadPurchases(listener);
        } else {
            listener.failed();
        }
    }
}
