/*
 * Drives Google Play billing through a BillingClient that start builds and connects.
 * loadPurchases, querySkuDetails and purchase all use that client, so start must run first. Once
 * connected, start reloads the owned purchases and only then reports ready. loadPurchases and
 * querySkuDetails go through queryBothTypes and store the combined result in the purchase helper.
 * purchase remembers the SKU and listener and launches the flow, which onPurchasesUpdated ends.
 */
package com.sollario.subscriptionsdk.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.utilities.Listeners.CompleteFailedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Google Play billing. What it fetches and the purchases it verifies go to the purchase helper. */
public class PS_GoogleBillingManager implements PS_BillingManager, PurchasesUpdatedListener {
    private final PS_GooglePurchaseHelper mPurchaseHelper;
    private BillingClient mBillingClient;
    /**
     * The SKU and listener of the flow in progress. Both are set by purchase and read by
     * onPurchasesUpdated, so a second purchase before the first ends replaces the first listener.
     */
    private String mPurchaseSku;
    private PS_Misc.PurchaseListener mPurchaseListener;

    public PS_GoogleBillingManager(String publicKey) {
        mPurchaseHelper = new PS_GooglePurchaseHelper(publicKey);
    }

    public PS_GooglePurchaseHelper getGooglePurchaseHelper() {
        return mPurchaseHelper;
    }

    @Override
    public void start(Context context, Listeners.PaymentsListener listener) {
        mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    listener.paymentsFailed();
                    return;
                }
                loadPurchases(new CompleteFailedListener() {
                    @Override
                    public void complete() {
                        listener.paymentsReady();
                    }

                    @Override
                    public void failed() {
                        listener.paymentsFailed();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Reloads the owned purchases of both types; one whose signature fails is not owned. */
    public void loadPurchases(CompleteFailedListener listener) {
        // A purchase goes into the new map only when its signature verifies. The helper's map is
        // replaced only once both queries succeed, so a failed reload keeps the previous
        // purchases.
        queryBothTypes((type, answer) -> mBillingClient.queryPurchasesAsync(type, answer::accept), listener, (List<Purchase> all) -> {
            HashMap<String, Long> purchases = new HashMap<>();
            for (Purchase purchase : all) {
                mPurchaseHelper.addIfVerified(purchase, purchases);
            }
            mPurchaseHelper.mPurchases = purchases;
        });
    }

    /** Fetches the details of those SKUs, subscriptions and one-time products alike. */
    public void querySkuDetails(List<String> skus, CompleteFailedListener listener) {
        // A SKU returned for both types keeps the one-time product's details, since those are
        // added after the subscriptions.
        queryBothTypes((type, answer) -> mBillingClient.querySkuDetailsAsync(params(skus, type), answer::accept), listener, (List<SkuDetails> all) -> {
            HashMap<String, SkuDetails> details = new HashMap<>();
            for (SkuDetails skuDetails : all) {
                details.put(skuDetails.getSku(), skuDetails);
            }
            mPurchaseHelper.mSkuDetails = details;
        });
    }

    private interface Query<T> {
        void run(String skuType, BiConsumer<BillingResult, List<T>> answer);
    }

    /** Runs the query for subscriptions, then one-time products; both answered, takes all of them. */
    private static <T> void queryBothTypes(Query<T> query, CompleteFailedListener listener, Consumer<List<T>> take) {
        // The INAPP query starts only inside the SUBS answer, so the two run one after the other
        // and the listener is answered once, after both. If either result is not OK, nothing is
        // taken. Otherwise subscriptions [A] and products [B, C] give [A, B, C].
        query.run(SkuType.SUBS, (subsResult, subs) -> query.run(SkuType.INAPP, (inappResult, inapps) -> {
            if (subsResult.getResponseCode() != BillingResponseCode.OK
                    || inappResult.getResponseCode() != BillingResponseCode.OK) {
                listener.failed();
                return;
            }
            List<T> all = new ArrayList<>(subs);
            all.addAll(inapps);
            take.accept(all);
            listener.complete();
        }));
    }

    private static SkuDetailsParams params(List<String> skus, String skuType) {
        return SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
    }

    /** Runs Play's billing flow with the SKU's details, as last fetched; unknown details fail. */
    @Override
    public void purchase(Activity activity, String sku, PS_Misc.PurchaseListener listener) {
        // Uses the details from the last querySkuDetails; a SKU not yet fetched fails at once,
        // without opening the flow.
        SkuDetails skuDetails = mPurchaseHelper.getSkuDetails(sku);
        if (skuDetails == null) {
            listener.onPurchaseFail();
            return;
        }
        mPurchaseSku = sku;
        mPurchaseListener = listener;
        BillingResult result = mBillingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            // A flow that could not start is routed through onPurchasesUpdated with no purchases,
            // so the listener gets onPurchaseFail and is cleared the same way as at a normal end.
            onPurchasesUpdated(result, null);
        }
    }

    /** The billing flow's end: a verified purchase of the SKU succeeds, anything else fails. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PS_Misc.PurchaseListener listener = mPurchaseListener;
        // Cleared before answering, so a later update with no purchase in progress is ignored and
        // each listener hears only once.
        mPurchaseListener = null;
        if (listener == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A match must contain the SKU being bought and must verify. It is then added to
                // the helper's live purchases with its expiry, and its JSON becomes the receipt.
                if (purchase.getSkus().contains(mPurchaseSku) && mPurchaseHelper.addIfVerified(purchase, mPurchaseHelper.mPurchases)) {
                    listener.onPurchaseSuccess(new PS_PurchaseReceipt(mPurchaseSku, purchase.getOriginalJson()));
                    return;
                }
            }
        }
        listener.onPurchaseFail();
    }
}
