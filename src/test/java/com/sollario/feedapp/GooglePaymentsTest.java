/*
 * Tests the "IAP" channel on the Google Play path. There the billing client's catalogue supplies
 * the product details, and by default no purchase is owned, so every purchase here ends as failed.
 * Each test clears the helper that PaymentsManager keeps, starts a fresh activity, sends Dart's
 * calls through Host.call and compares the lines that reached Dart.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The "IAP" channel on Google Play, through the billing stand-in: unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GooglePaymentsTest {
    /**
     * Both SKUs are in the catalogue: monthly is a subscription (subs) and edition a one-time
     * product (inapp), as productInfo's assertions show.
     */
    private static final Map<String, String> PRODUCTS = Map.of("products", "[\"monthly\",\"edition\"]");
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The helper lives in a static field, so it is cleared to keep one test's helper out of
        // the next.
        RecordingPaymentsHelper.kept().set(null, null);
        activity = Host.start();
    }

    private String iap(String method, Object arguments) throws InterruptedException {
        return Host.call(activity, "IAP", method, arguments);
    }

    @Test
    public void init() throws Exception {
        assertEquals("IAP init -> []", iap("init", null));
    }

    @Test
    public void productInfo() throws Exception {
        iap("init", null);
        String reply = iap("productInfo", PRODUCTS);
        assertTrue(reply, reply.contains("localizedTitle=Monthly subscription"));
        assertTrue(reply, reply.contains("price=€4.99"));
        assertTrue(reply, reply.contains("productType=subs"));
        assertTrue(reply, reply.contains("localizedTitle=Single edition"));
        assertTrue(reply, reply.contains("productType=inapp"));
    }

    @Test
    public void productInfoWithoutProductsOrInit() throws Exception {
        // productInfo before init is refused. After init, an empty list and a missing products
        // argument give the same error.
        assertEquals("IAP productInfo -> error Error: Payments not previously been Init", iap("productInfo", PRODUCTS));
        iap("init", null);
        assertEquals("IAP productInfo -> error Error: No products supplied", iap("productInfo", Map.of("products", "[]")));
        assertEquals("IAP productInfo -> error Error: No products supplied", iap("productInfo", Map.of()));
    }

    @Test
    public void purchaseProduct() throws Exception {
        iap("init", null);
        iap("productInfo", PRODUCTS);
        // The billing flow ends with USER_CANCELED and no purchase, so Dart gets an error answer
        // and then a failed event.
        assertEquals("IAP purchaseProduct -> error Error: Purchase Failed\nIAP <- failed {productID=monthly}",
                iap("purchaseProduct", Map.of("productID", "monthly")));
    }

    @Test
    public void storeTypePicksPurchaseFlow() throws Exception {
        // Installed before init, so the app's purchases pass through the recording helper.
        List<String> flows = RecordingPaymentsHelper.install(activity).flows;
        iap("init", null);
        iap("productInfo", PRODUCTS);
        assertEquals("IAP purchaseProduct -> error Error: Purchase Failed\nIAP <- failed {productID=edition}",
                iap("purchaseProduct", Map.of("productID", "edition")));
        iap("purchaseProduct", Map.of("productID", "monthly"));
        // The SKU's store type picks the flow: edition (inapp) goes to the single purchase, and
        // monthly (subs) to the subscription one.
        assertEquals(List.of("single edition", "subscription monthly"), flows);
    }

    @Test
    public void paidPurchaseFailsTheSignatureCheck() throws Exception {
        // Reaches the billing client's static list of owned purchases, so the next billing flow
        // for monthly returns this purchase with OK.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        List<Purchase> paid = (List<Purchase>) owned.get(null);
        // The signature given here does not pass the app's check, so the purchase still ends as
        // failed.
        paid.add(new Purchase("{\"productId\":\"monthly\"}", "c2lnbmF0dXJl"));
        iap("init", null);
        iap("productInfo", PRODUCTS);
        assertEquals("IAP purchaseProduct -> error Error: Purchase Failed\nIAP <- failed {productID=monthly}",
                iap("purchaseProduct", Map.of("productID", "monthly")));
        // The list is static and shared by every test in the process, so it is emptied here.
        paid.clear();
    }

    @Test
    public void restorePurchases() throws Exception {
        iap("init", null);
        // restorePurchases sends nothing back at once; instead the app starts an ACTION_VIEW
        // activity for result with request code 52431.
        assertEquals("", iap("restorePurchases", null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(52431, started.requestCode);
        // The user coming back with RESULT_CANCELED makes the app send restoreComplete with null.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertEquals("IAP <- restoreComplete null", activity.log.get(activity.log.size() - 1));
    }

    @Test
    public void returnAllPurchases() throws Exception {
        iap("init", null);
        // Called without arguments, returnAllPurchases answers with the No products supplied
        // error.
        assertEquals("IAP returnAllPurchases -> error Error: No products supplied", iap("returnAllPurchases", null));
    }
}
