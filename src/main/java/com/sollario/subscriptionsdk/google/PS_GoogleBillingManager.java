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

/** Google Play billing. What it fetches and the purchases it verifies go to the purchase helper. */
public class PS_GoogleBillingManager implements PS_BillingManager, PurchasesUpdatedListener {
    private final PS_GooglePurchaseHelper mPurchaseHelper;
    private BillingClient mBillingClient;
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
        mBillingClient.queryPurchasesAsync(SkuType.SUBS, (subsResult, subs) ->
                mBillingClient.queryPurchasesAsync(SkuType.INAPP, (inappResult, inapps) -> {
                    if (subsResult.getResponseCode() != BillingResponseCode.OK
                            || inappResult.getResponseCode() != BillingResponseCode.OK) {
                        listener.failed();
                        return;
                    }
                    HashMap<String, Long> purchases = new HashMap<>();
                    List<Purchase> all = new ArrayList<>(subs);
                    all.addAll(inapps);
                    for (Purchase purchase : all) {
                        mPurchaseHelper.addIfVerified(purchase, purchases);
                    }
                    mPurchaseHelper.mPurchases = purchases;
                    listener.complete();
                }));
    }

    /** Fetches the details of those SKUs, subscriptions and one-time products alike. */
    public void querySkuDetails(List<String> skus, CompleteFailedListener listener) {
        mBillingClient.querySkuDetailsAsync(params(skus, SkuType.SUBS), (subsResult, subs) ->
                mBillingClient.querySkuDetailsAsync(params(skus, SkuType.INAPP), (inappResult, inapps) -> {
                    if (subsResult.getResponseCode() != BillingResponseCode.OK
                            || inappResult.getResponseCode() != BillingResponseCode.OK) {
                        listener.failed();
                        return;
                    }
                    HashMap<String, SkuDetails> details = new HashMap<>();
                    List<SkuDetails> all = new ArrayList<>(subs);
                    all.addAll(inapps);
                    for (SkuDetails skuDetails : all) {
                        details.put(skuDetails.getSku(), skuDetails);
                    }
                    mPurchaseHelper.mSkuDetails = details;
                    listener.complete();
                }));
    }

    private static SkuDetailsParams params(List<String> skus, String skuType) {
        return SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
    }

    /** Runs Play's billing flow with the SKU's details, as last fetched; unknown details fail. */
    @Override
    public void purchase(Activity activity, String sku, PS_Misc.PurchaseListener listener) {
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
            onPurchasesUpdated(result, null);
        }
    }

    /** The billing flow's end: a verified purchase of the SKU succeeds, anything else fails. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PS_Misc.PurchaseListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().contains(mPurchaseSku) && mPurchaseHelper.addIfVerified(purchase, mPurchaseHelper.mPurchases)) {
                    listener.onPurchaseSuccess(new PS_PurchaseReceipt(mPurchaseSku, purchase.getOriginalJson()));
                    return;
                }
            }
        }
        listener.onPurchaseFail();
    }
}
