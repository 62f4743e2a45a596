/*
 * Works with the Appstore's PurchasingService, which answers requests asynchronously through this
 * class's callbacks. Each product or purchase request stores its listener under the RequestId the
 * service returns, and the matching response removes it. So every listener is answered once, and
 * responses with an unknown id are dropped. start registers this object as the service's listener
 * and reports payments ready at once.
 */
package com.sollario.subscriptionsdk.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Amazon Appstore billing through PurchasingService; each response answers its own request. */
public class PS_AmazonBillingManager implements PS_BillingManager, PurchasingListener {
    /**
     * Pending product requests; an entry lives from getSkuProductList until its
     * onProductDataResponse.
     */
    private final Map<RequestId, ProductListListener> mProductRequests = new HashMap<>();
    private final Map<RequestId, PS_Misc.PurchaseListener> mPurchaseRequests = new HashMap<>();

    /** The store's products by SKU, or null when the request failed. */
    public interface ProductListListener {
        void onProductList(Map<String, Product> productMap);
    }

    @Override
    public void start(Context context, Listeners.PaymentsListener listener) {
        PurchasingService.registerListener(context, this);
        listener.paymentsReady();
    }

    public void getSkuProductList(List<String> skus, ProductListListener listener) {
        // Duplicate SKUs collapse in the set, and the request id that the call returns becomes the
        // key the response is matched by.
        mProductRequests.put(PurchasingService.getProductData(new HashSet<>(skus)), listener);
    }

    @Override
    public void purchase(Activity activity, String sku, PS_Misc.PurchaseListener listener) {
        mPurchaseRequests.put(PurchasingService.purchase(sku), listener);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        ProductListListener listener = mProductRequests.remove(response.getRequestId());
        if (listener != null) {
            // Any status other than SUCCESSFUL reaches the listener as a null map, which
            // ProductsHelper treats as failure.
            listener.onProductList(response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL
                    ? response.getProductData() : null);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        PS_Misc.PurchaseListener listener = mPurchaseRequests.remove(response.getRequestId());
        if (listener == null) {
            return;
        }
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // The receipt pairs the SKU with the Appstore's receipt id, not a JSON body.
            listener.onPurchaseSuccess(new PS_PurchaseReceipt(response.getReceipt().getSku(), response.getReceipt().getReceiptId()));
        } else {
            listener.onPurchaseFail();
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
