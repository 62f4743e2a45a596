package com.sollario.subscriptionsdk;

import android.content.Context;

import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;

/** Holds the billing manager of the store that installed the app: the Amazon Appstore, else Google Play. */
public class PS_SubscriptionManager {
    private static final String AMAZON_INSTALLER = "com.amazon.venezia";
    private final PS_BillingManager mBillingManager;

    public PS_SubscriptionManager(Context context, String publicKey) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        mBillingManager = AMAZON_INSTALLER.equals(installer) ? new PS_AmazonBillingManager() : new PS_GoogleBillingManager(publicKey);
    }

    public PS_BillingManager getBillingManager() {
        return mBillingManager;
    }
}
