package com.sollario.subscriptionsdk;

import android.app.Activity;
import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.Listeners;

/** One store's billing. */
public interface PS_BillingManager {

    /** Starts payments on the store: ready, or failed when it can't be reached. */
    void start(Context context, Listeners.PaymentsListener listener);

    /** Runs the store's purchase flow for the SKU. */
    void purchase(Activity activity, String sku, PS_Misc.PurchaseListener listener);
}
