/*
 * Drives the app's "IAP" channel under Robolectric with the Amazon billing manager, the test
 * acting as the store. Each test sends Dart's calls through Host, then answers the manager's
 * pending product or purchase request by calling its response callbacks directly. Host.settle
 * after each answer lets the app finish its work, and the replies are checked in the activity's
 * log of what reached Dart.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The "IAP" channel on the Amazon Appstore; the test answers the store's requests. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPaymentsTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // PaymentsManager keeps its helper in a static field, so a helper made by an earlier test
        // in this process would be reused; clearing it makes init build a new one.
        RecordingPaymentsHelper.kept().set(null, null);
        // Set before the activity starts, so the app sees this installer when it sets up payments;
        // the tests below cast its billing manager to PS_AmazonBillingManager.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.sollario.feedapp", "com.amazon.venezia");
        activity = Host.start();
    }

    private String iap(String method, Object arguments) throws InterruptedException {
        return Host.call(activity, "IAP", method, arguments);
    }

    /** The request that the store has not answered yet, of the manager's field requests. */
    private static RequestId pending(PS_AmazonBillingManager store, String requests) throws Exception {
        Field field = PS_AmazonBillingManager.class.getDeclaredField(requests);
        field.setAccessible(true);
        // Takes the first key of the map, read by reflection. With no request pending this throws
        // NoSuchElementException, so an answer must follow the call that made the request; with
        // several pending, the one returned depends on the map's order.
        return ((Map<RequestId, ?>) field.get(store)).keySet().iterator().next();
    }

    private static Product product(String sku, ProductType type) {
        return new ProductBuilder().setSku(sku).setProductType(type).setTitle(sku + " title")
                .setDescription(sku + " description").setPrice("$1.00").setSmallIconUrl("").build();
    }

    private static void answerProducts(PS_AmazonBillingManager store) throws Exception {
        // Answers with both products, whatever SKUs were asked for.
        store.onProductDataResponse(new ProductDataResponseBuilder()
                .setRequestId(pending(store, "mProductRequests"))
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setProductData(Map.of("sub", product("sub", ProductType.SUBSCRIPTION),
                        "ent", product("ent", ProductType.ENTITLED))).build());
        Host.settle();
    }

    private static void answerPurchase(PS_AmazonBillingManager store, String sku, ProductType type,
                                       PurchaseResponse.RequestStatus status) throws Exception {
        // Only the receipt's SKU and type come from the caller; the user, marketplace and receipt
        // id are fixed.
        store.onPurchaseResponse(new PurchaseResponseBuilder()
                .setRequestId(pending(store, "mPurchaseRequests"))
                .setRequestStatus(status)
                .setUserData(new UserDataBuilder().setUserId("user").setMarketplace("US").build())
                .setReceipt(new ReceiptBuilder().setSku(sku).setProductType(type)
                        .setReceiptId("receipt").setPurchaseDate(new Date()).build()).build());
        Host.settle();
    }

    @Test
    public void productInfo() throws Exception {
        assertEquals("IAP init -> []", iap("init", null));
        iap("productInfo", Map.of("products", "[\"sub\",\"ent\"]"));
        // Reaches the helper that init left in PaymentsManager, then its billing manager, to
        // answer the request that productInfo made.
        answerProducts((PS_AmazonBillingManager) ((PaymentsHelper) RecordingPaymentsHelper.kept().get(null))
                .mSubscriptionManager.getBillingManager());
        // The reply comes only after the store's answer, so it is the last line of the log rather
        // than what iap returned.
        String reply = activity.log.get(activity.log.size() - 1);
        assertTrue(reply, reply.startsWith("IAP productInfo -> ["));
        assertTrue(reply, reply.contains("productIdentifier=sub") && reply.contains("productType=SUBSCRIPTION"));
        assertTrue(reply, reply.contains("productIdentifier=ent") && reply.contains("productType=ENTITLED"));
    }

    @Test
    public void purchaseProduct() throws Exception {
        // Installed before init, so the app's purchases go through this helper and its flows list
        // records each one.
        RecordingPaymentsHelper helper = RecordingPaymentsHelper.install(activity);
        PS_AmazonBillingManager store = (PS_AmazonBillingManager) helper.mSubscriptionManager.getBillingManager();
        iap("init", null);
        iap("purchaseProduct", Map.of("productID", "sub"));
        // Each purchaseProduct leaves a product-data request pending, which is answered before the
        // purchase request.
        answerProducts(store);
        answerPurchase(store, "sub", ProductType.SUBSCRIPTION, PurchaseResponse.RequestStatus.SUCCESSFUL);
        iap("purchaseProduct", Map.of("productID", "ent"));
        answerProducts(store);
        answerPurchase(store, "ent", ProductType.ENTITLED, PurchaseResponse.RequestStatus.FAILED);
        // SUBSCRIPTION took the subscription flow and ENTITLED the single-purchase flow.
        assertEquals(List.of("subscription sub", "single ent"), helper.flows);
        // A successful status answers Dart with null and then sends purchased; a failed status
        // answers with an error and then sends failed.
        assertEquals(List.of("IAP init -> []",
                "IAP purchaseProduct -> null", "IAP <- purchased {expiryDate=0, productID=sub}",
                "IAP purchaseProduct -> error Error: Purchase Failed", "IAP <- failed {productID=ent}"), activity.log);
    }
}
