package com.sollario.feedapp.payments;

/** A product as the store describes it; type is the store's own type string. */
public class SKUHolder {
    public final String sku;
    public final String title;
    public final String description;
    public final String price;
    public final String type;

    public SKUHolder(String sku, String title, String description, String price, String type) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.type = type;
    }
}
