package com.sollario.subscriptionservice.subscription.component.helper;

import android.app.Activity;
import android.content.Context;

import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners;

/** Payments on the store that installed the app. */
public abstract class PaymentsHelper {
    public final PS_SubscriptionManager mSubscriptionManager;

    public PaymentsHelper(Context context) {
        mSubscriptionManager = new PS_SubscriptionManager(context, getPublicKey());
    }

    /** The Play licence key: the app's RSA public key, base64 of its X.509 form. */
    protected abstract String getPublicKey();

    /** Connects to the store and loads the owned purchases; then ready, or failed. */
    public void initializePayments(Context context, Listeners.PaymentsListener listener) {
        mSubscriptionManager.getBillingManager().start(context, listener);
    }

    /** oldSku is the subscription that this one replaces; "" replaces none. */
    public void doSubscriptionPurchase(Activity activity, String sku, String oldSku, PS_Misc.PurchaseListener listener) {
        mSubscriptionManager.getBillingManager().purchase(activity, sku, listener);
    }

    /** editionId: the edition bought, -1 for none; consume: whether it can be bought again. */
    public void doSinglePurchase(Activity activity, String sku, int editionId, boolean consume,
                                 Listeners.Listener_PaymentResponse listener) {
        mSubscriptionManager.getBillingManager().purchase(activity, sku, new PS_Misc.PurchaseListener() {
            @Override
            public void onPurchaseSuccess(PS_PurchaseReceipt receipt) {
                listener.onSuccess(receipt.receipt, 0, receipt);
            }

            @Override
            public void onPurchaseFail() {
                listener.onFailure();
            }
        });
    }
}
