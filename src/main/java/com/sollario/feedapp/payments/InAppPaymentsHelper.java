/*
 * Binds the library PaymentsHelper to this app by returning GoogleApiKey.API_KEY as its public
 * key, and PaymentsManager creates and drives it.
 */
package com.sollario.feedapp.payments;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;

public class InAppPaymentsHelper extends PaymentsHelper {
    public InAppPaymentsHelper(Context context) {
        super(context);
    }

    @Override
    protected String getPublicKey() {
        return GoogleApiKey.API_KEY;
    }
}
