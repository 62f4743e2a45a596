// Stand-in for Google Play Billing, client and service together, as these machines have no Play
// service. The store's product details come from catalogue.json beside this file. It is unpaid:
// the service owns nothing for this user, so no purchase is owned and a billing flow ends without
// one, as when the user cancels.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClient {
    /** What the service holds as paid for by this user: nothing. */
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls back at once with OK on the calling thread; the library connects to the Play service
     * asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (SkuDetails sku : catalogue()) {
                if (params.skus.contains(sku.getSku()) && params.type.equals(sku.getType())) {
                    details.add(sku);
                }
            }
        } catch (Exception e) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.ERROR), null);
            return;
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /**
     * Shows no purchase screen: it reports the owned purchases of the SKU, or USER_CANCELED when
     * there are none, before returning OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> paid = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                paid.add(purchase);
            }
        }
        listener.onPurchasesUpdated(result(paid.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), paid);
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (SkuDetails sku : catalogue()) {
                for (Purchase purchase : owned) {
                    if (skuType.equals(sku.getType()) && purchase.getSkus().contains(sku.getSku())) {
                        purchases.add(purchase);
                    }
                }
            }
        } catch (Exception e) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.ERROR), null);
            return;
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    /** The store's products, in the form of SkuDetails' JSON. */
    private static List<SkuDetails> catalogue() throws Exception {
        List<SkuDetails> catalogue = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < items.length(); i++) {
                catalogue.add(new SkuDetails(items.getJSONObject(i).toString()));
            }
        }
        return catalogue;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases; the library's build throws
         * IllegalArgumentException then.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }
}
