/*
 * Subclasses the app's InAppPaymentsHelper to log which purchase method each SKU reaches, then
 * passes the call on unchanged. install builds one, initializes it and writes it by reflection
 * into PaymentsManager's static mPaymentsHelper, so later channel calls use it. kept also lets
 * tests clear that field.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Context;

import com.sollario.feedapp.payments.InAppPaymentsHelper;
import com.sollario.feedapp.payments.PaymentsManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionservice.subscription.component.Listeners;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app's payments helper, started, that records which purchase flow each SKU takes. */
class RecordingPaymentsHelper extends InAppPaymentsHelper {
    /**
     * One line per purchase, subscription or single followed by the SKU, in call order.
     */
    final List<String> flows = new ArrayList<>();

    private RecordingPaymentsHelper(Context context) {
        super(context);
    }

    /** The field in which PaymentsManager keeps its helper for the whole process. */
    static Field kept() throws NoSuchFieldException {
        Field field = PaymentsManager.class.getDeclaredField("mPaymentsHelper");
        field.setAccessible(true);
        return field;
    }

    /** Makes a started one the helper that PaymentsManager keeps. */
    static RecordingPaymentsHelper install(Context context) throws Exception {
        RecordingPaymentsHelper helper = new RecordingPaymentsHelper(context);
        // Whether payments become ready or fail is not reported to the caller.
        helper.initializePayments(context, new Listeners.PaymentsListener() {
            @Override
            public void paymentsReady() {
            }

            @Override
            public void paymentsFailed() {
            }
        });
        // The field is static, so the receiver is null.
        kept().set(null, helper);
        return helper;
    }

    @Override
    public void doSubscriptionPurchase(Activity activity, String sku, String oldSku, PS_Misc.PurchaseListener listener) {
        flows.add("subscription " + sku);
        // The parent does the purchase, so recording it changes nothing else.
        super.doSubscriptionPurchase(activity, sku, oldSku, listener);
    }

    @Override
    public void doSinglePurchase(Activity activity, String sku, int editionId, boolean consume,
                                 Listeners.Listener_PaymentResponse listener) {
        flows.add("single " + sku);
        super.doSinglePurchase(activity, sku, editionId, consume, listener);
    }
}
