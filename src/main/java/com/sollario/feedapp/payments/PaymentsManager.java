/*
 * Wraps the subscription library so the app can start billing, buy a SKU, and restore or read
 * purchases through one set of complete/failed callbacks. init must run first: it builds the
 * shared PaymentsHelper once and, when the library reports it is ready, builds a ProductsHelper
 * around the active billing manager. purchaseItem asks that billing manager whether the SKU is a
 * subscription, using Google SKU details or an Amazon product lookup, then routes to the matching
 * purchase call. Expiry and purchase queries only answer under the Google billing manager;
 * otherwise they return 0 or null.
 */
package com.sollario.feedapp.payments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class PaymentsManager {

    /**
     * Static, so every PaymentsManager shares one helper, and only this class assigns it.
     */
    private static PaymentsHelper mPaymentsHelper;
    /**
     * Per instance, so a new PaymentsManager builds its own in init's else branch when the shared
     * helper already exists.
     */
    private ProductsHelper mProductsHelper;

    public void init(Context context, Listeners.CompleteFailedListener listener) {
        try {
            // The first call starts asynchronous setup and answers through the callbacks below;
            // later calls skip setup and answer complete straight away.
            if(mPaymentsHelper == null) {
                //Only need one instance
                mPaymentsHelper = new InAppPaymentsHelper(context);
                mPaymentsHelper.initializePayments(context, new com.sollario.subscriptionservice.subscription.component.Listeners.PaymentsListener() {
                    @Override
                    public void paymentsReady() {
                        // The billing manager the library picked is only available once payments
                        // are ready, so the products helper is built here rather than in init's
                        // body.
                        mProductsHelper = new ProductsHelper(mPaymentsHelper.mSubscriptionManager.getBillingManager());
                        listener.complete();
                    }

                    @Override
                    public void paymentsFailed() {
                        listener.failed();
                    }
                });
            } else {
                if(mProductsHelper == null) {
                    mProductsHelper = new ProductsHelper(mPaymentsHelper.mSubscriptionManager.getBillingManager());
                }
                listener.complete();
            }

        } catch (Exception e) {
            // Any exception while creating or starting the helper becomes a failed callback.
            e.printStackTrace();
            listener.failed();
        }
    }


    /**
     * Needs init to have built the products helper; before that the call throws inside the try and
     * the listener gets failed().
     */
    public void verifyInAppPurchases(ArrayList<String> productIds, Listeners.CompleteFailedListener listener) {
        try {
            mProductsHelper.verifyProducts(productIds, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.failed();
        }
    }

    /**
     * The library has separate subscription and single-purchase calls, so the product type is
     * found first. A null or empty SKU, or a Google SKU with no details, fails at once.
     */
    public void purchaseItem(final Activity activity, String sku, final Listeners.CompleteFailedListener listener) {
        try {
            if(!TextUtils.isEmpty(sku)) {
                ArrayList<String> skuList = new ArrayList<>(Collections.singleton(sku));
                PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
                if(billingManager instanceof PS_GoogleBillingManager){
                    PS_GoogleBillingManager psGoogleBillingManager = (PS_GoogleBillingManager)billingManager;
                    SkuDetails skuDetails = psGoogleBillingManager.getGooglePurchaseHelper().getSkuDetails(sku);
                    if(skuDetails != null) {
                        // Compared ignoring case with the Google subscription type; any other type
                        // goes to the single purchase.
                        if (BillingClient.SkuType.SUBS.equalsIgnoreCase(skuDetails.getType())) {
                            purchaseSubscription(activity, sku, listener);
                        } else {
                            purchaseNonSubscription(activity, sku, listener);
                        }
                    } else {
                        listener.failed();
                    }

                } else {
                    // Any manager that is not the Google one is cast to the Amazon one, so another
                    // kind throws and ends in the outer catch with failed().
                    final PS_AmazonBillingManager amazonBillingManager = (PS_AmazonBillingManager) billingManager;
                    // The product map arrives later in this callback; the loop routes the first
                    // entry whose SKU matches ignoring case, then stops.
                    amazonBillingManager.getSkuProductList(skuList, productMap -> {
                        try {
                            for (Product product : productMap.values()) {
                                if (sku.equalsIgnoreCase(product.getSku())) {
                                    if (product.getProductType() == ProductType.SUBSCRIPTION) {
                                        purchaseSubscription(activity, sku, listener);
                                    } else {
                                        purchaseNonSubscription(activity, sku, listener);
                                    }
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
                }
            } else {
                listener.failed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.failed();
        }
    }


    /**
     * Passes an empty string as the third argument and maps the library's success and fail
     * callbacks onto complete and failed; the receipt is not used.
     */
    private void purchaseSubscription(Activity activity, String sku, final Listeners.CompleteFailedListener listener) {
        try {
            mPaymentsHelper.doSubscriptionPurchase(activity, sku, "", new PS_Misc.PurchaseListener() {
                @Override
                public void onPurchaseSuccess(PS_PurchaseReceipt receipt) {
                    listener.complete();

                }
                @Override
                public void onPurchaseFail() {
                    listener.failed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.failed();
        }
    }

    /**
     * Passes -1 and false as the extra arguments; response, code and receipt from the library are
     * ignored.
     */
    private void purchaseNonSubscription(Activity activity, String sku, final Listeners.CompleteFailedListener listener) {
        try {
            mPaymentsHelper.doSinglePurchase(activity, sku, -1, false, new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse() {
                @Override
                public void onSuccess(Object response, int code, PS_PurchaseReceipt purchaseReceipt) {
                    listener.complete();
                }

                @Override
                public void onFailure() {
                    listener.failed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.failed();
        }
    }


    /**
     * When init has not built the products helper, neither callback is invoked.
     */
    public void restorePurchases(final Activity activity, final Listeners.CompleteFailedListener listener ) {
        try {
            if(mProductsHelper != null) {
                mProductsHelper.verifyPurchases(activity, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.failed();
        }

    }

    /**
     * Returns the products helper's map values, or null when the helper is missing or the call
     * throws.
     */
    public Collection<SKUHolder> getProducts() {
        try {
            return mProductsHelper.mProductMap.values();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any non-Google manager or exception gives 0.
     */
    public long getExpiryDate(String sku) {
        try {
            PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
            if(billingManager instanceof PS_GoogleBillingManager){
                return ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getExpiryDate(sku);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Copies the Google purchase map's SKU keys into a new list, dropping the Long values; null
     * means a non-Google manager, no map, or an exception.
     */
    public ArrayList<String> getPurchases() {
        try {
            PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
            if(billingManager instanceof PS_GoogleBillingManager){
                HashMap<String, Long> purchases = ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getPurchases();
                if(purchases != null) {
                    return new ArrayList<>(purchases.keySet());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
