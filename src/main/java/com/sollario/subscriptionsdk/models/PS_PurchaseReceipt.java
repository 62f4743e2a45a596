package com.sollario.subscriptionsdk.models;

/** A purchased SKU with the store's receipt: Google's purchase JSON or the Appstore's receipt id. */
public class PS_PurchaseReceipt {
    public final String sku;
    public final String receipt;

    public PS_PurchaseReceipt(String sku, String receipt) {
        this.sku = sku;
        this.receipt = receipt;
    }
}
