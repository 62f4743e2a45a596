package com.sollario.subscriptionservice.subscription.component;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

public class Listeners {

    /** Whether payments started on the store. */
    public interface PaymentsListener {
        void paymentsReady();

        void paymentsFailed();
    }

    /** A purchase's outcome: the store's receipt with its response code, or failure. */
    public interface Listener_PaymentResponse {
        void onSuccess(Object response, int code, PS_PurchaseReceipt purchaseReceipt);

        void onFailure();
    }
}
