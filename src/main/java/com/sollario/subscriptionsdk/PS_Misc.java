/*
 * Holds the purchase listener that each billing manager answers with a receipt or a failure.
 */
package com.sollario.subscriptionsdk;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

public class PS_Misc {

    /** A purchase flow's outcome. */
    public interface PurchaseListener {
        void onPurchaseSuccess(PS_PurchaseReceipt receipt);

        void onPurchaseFail();
    }
}
