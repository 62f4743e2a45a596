/*
 * Bridges a Flutter method channel named IAP to a PaymentsManager so that Dart code can start
 * billing, look up products, buy, restore and list owned purchases. registerWith builds the
 * channel and a single static instance that handles its calls. onMethodCall posts each known
 * method onto a Handler, and the helper for that method answers through the Result once
 * PaymentsManager fires its complete or failed callback. init must run first, because the product,
 * purchase and listing handlers check mPaymentsManager and reply with an error while it is null.
 * Besides replying, purchases and restores push purchased, restored, failed and restoreComplete
 * events back to Dart over the same static channel.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.payments.PaymentsManager;
import com.sollario.feedapp.payments.SKUHolder;
import com.sollario.utilities.Listeners;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class InAppPurchasePlugin implements MethodCallHandler {
    private static final String CHANNEL_NAME = "IAP";
    private static final String TAG = InAppPurchasePlugin.class.getSimpleName();
    /**
     * Each init call creates this anew. It stays null until then, and the other handlers treat
     * null as not initialised.
     */
    protected PaymentsManager mPaymentsManager;
    /**
     * Created in the constructor with no Looper argument, so it posts to the Looper of the thread
     * that built the plugin. Every channel call is posted here, so payment work runs on that
     * thread.
     */
    private Handler mHandler;
    Context ctx;
    /**
     * Static so that purchaseSuccessful, purchaseFailed and the restore callbacks can send events
     * to Dart without a Result. Each registerWith call reassigns it.
     */
    public static MethodChannel channel;
    /**
     * Kept to reach the current Activity, which purchaseItem, the subscriptions intent and
     * restorePurchases all need.
     */
    private static PluginRegistry.Registrar mRegistrar;
    public static InAppPurchasePlugin inAppPurchasePlugin;


    /**
     * getInstance returns null until this has run. A second call replaces the channel, the
     * registrar and the instance, so only the newest instance handles calls.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        mRegistrar = registrar;
        inAppPurchasePlugin = new InAppPurchasePlugin(registrar.context());
        channel.setMethodCallHandler(inAppPurchasePlugin);
    }

    /**
     * Gives code outside the channel access to public methods such as checkRestorePurchases.
     */
    public static InAppPurchasePlugin getInstance(){
        return inAppPurchasePlugin;
    }


    /**
     * Private, so the only instances come from registerWith.
     */
    private InAppPurchasePlugin(Context ctx) {
        this.ctx = ctx;
        mHandler = new Handler();
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Because the work is posted, this try only covers the switch and the posting itself.
        // Exceptions inside the helpers are handled by their own try blocks. Method names outside
        // these five fall through without any call on result.
        try {
            switch (call.method) {
                case "init":
                    mHandler.post(() -> {
                        initPayments(result, call);
                    });
                    break;
                case "productInfo":
                    mHandler.post(() -> {
                        getProductInfo(result, call);
                    });
                    break;
                case "purchaseProduct":
                    mHandler.post(() -> {
                        purchaseProduct(result, call);
                    });
                    break;
                case "restorePurchases":
                    mHandler.post(() -> {
                        restorePurchases(result, call);
                    });
                    break;
                case "returnAllPurchases":
                    mHandler.post(() -> {
                        returnAllPurchases(result, call);
                    });
                    break;
            }
        } catch (Exception e) {
            result.error("IOException encountered", call.method, e);
        }
    }

    /**
     * Creates a fresh PaymentsManager before init, so a repeated init drops the earlier instance.
     * Success answers Dart with a list and failure with an error. An exception thrown
     * synchronously by construction or init is also reported as the same error.
     */
    private void initPayments(Result result, MethodCall call) {
        try {
            mPaymentsManager = new PaymentsManager();
            mPaymentsManager.init(ctx, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    try {

                        // The empty list only signals readiness and carries no data.
                        result.success(new ArrayList<>());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    Log.w(TAG, "Failed to init payments");
                    result.error("Error","Failed to init payments",null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            result.error("Error","Failed to init payments",null);
        }
    }

    /**
     * Expects the products argument as a JSON array string of SKUs. For example, the text
     * ["a","b"] becomes the list [a, b] that is passed to verifyInAppPurchases. A missing
     * argument, a value that is not a string, or text that does not parse as a JSON array also
     * answers No products supplied.
     */
    private void getProductInfo(Result result, MethodCall call) {
        try {
            if (mPaymentsManager != null) {
                if(call.hasArgument("products")){
                    Object productsObj = call.argument("products");
                    if(productsObj instanceof String){
                        String products = (String)productsObj;
                        try {
                            JSONArray productsJson = new JSONArray(products);
                            int len = productsJson.length();
                            // An empty array ("[]") answers "No products supplied".
                            if(len > 0){
                                ArrayList<String> productList = new ArrayList<>();
                                for(int i = 0; i < len; i++){
                                    // optString does not throw when an element is not a string, so
                                    // each element is added in its string form.
                                    productList.add(productsJson.optString(i));
                                }
                                productList.trimToSize();
                                Log.w(TAG, "Init payments success");
                                mPaymentsManager.verifyInAppPurchases(productList, new Listeners.CompleteFailedListener() {
                                    @Override
                                    public void complete() {
                                        try {
                                            Log.w(TAG, "Verified payments");
                                            // Reads the manager's product collection after
                                            // verification and maps each SKUHolder to the key
                                            // names the Dart side receives. isDownloadable and
                                            // contentVersion are fixed values, not taken from the
                                            // holder.
                                            Collection<SKUHolder> skuHolders = mPaymentsManager.getProducts();
                                            ArrayList<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
                                            for (SKUHolder sh : skuHolders) {
                                                Map<String, Object> skuInfo = new HashMap<String, Object>();
                                                skuInfo.put("localizedTitle", sh.title);
                                                skuInfo.put("localizedDescription", sh.description);
                                                skuInfo.put("price", sh.price);
                                                skuInfo.put("productIdentifier", sh.sku);
                                                skuInfo.put("productType", sh.type);
                                                skuInfo.put("isDownloadable", true);
                                                skuInfo.put("contentVersion", "1");
                                                list.add(skuInfo);
                                            }
                                            list.trimToSize();
                                            // A verification that completes but yields no products
                                            // still answers with an error rather than an empty
                                            // list.
                                            if(list.size() > 0){
                                                result.success(list);
                                            }else{
                                                result.error("Error","No products supplied",null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void failed() {
                                        Log.w(TAG, "Failed to verify payments");
                                        result.error("Error","Failed to verify payments",null);
                                    }
                                });
                            }else{
                                result.error("Error","No products supplied",null);
                            }
                        }catch (Exception e){
                            Log.w(TAG, "Problem with: ["+products+"]");
                            e.printStackTrace();
                            result.error("Error","No products supplied",null);
                        }
                    }else{
                        result.error("Error","No products supplied",null);
                    }
                }else{
                    result.error("Error","No products supplied",null);
                }
            } else {
                result.error("Error","Payments not previously been Init",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error("Error","Unknown error",null);
        }
    }

    /**
     * Needs a prior init and a non-empty productID, and buys through the registrar's current
     * Activity. On success the reply is sent first, then a purchased event with the expiry date.
     * On failure an error reply is sent, then a failed event for the same productID.
     */
    private void purchaseProduct(Result result, MethodCall call) {
        try {
            if (mPaymentsManager != null) {
                if(call.hasArgument("productID")){
                    // call.argument casts unchecked to String here. A productID that is not a
                    // string throws ClassCastException, which the outer catch reports as Unknown
                    // error.
                    String productID = call.argument("productID");
                    // TextUtils.isEmpty covers both null and the empty string, so both answer No
                    // product ID specified.
                    if(!TextUtils.isEmpty(productID)){
                        mPaymentsManager.purchaseItem(mRegistrar.activity(), productID, new Listeners.CompleteFailedListener() {
                            @Override
                            public void complete() {
                                try {
                                    Log.w("Alex", "Payment successful");
                                    result.success(null);
                                    purchaseSuccessful(productID,"purchased");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed() {
                                try {
                                    result.error("Error","Purchase Failed",null);
                                    purchaseFailed(productID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        result.error("Error","No product ID specified",null);
                    }
                }else{
                    result.error("Error","No product ID specified",null);
                }
            } else {
                result.error("Error","Payments not previously been Init",null);
            }
        }catch (Exception e){
            e.printStackTrace();
            result.error("Error","Unknown error",null);
        }
    }

    /**
     * Sends a failed event whose map holds only the productID. Nothing is sent while channel is
     * null, and exceptions from invokeMethod are only printed.
     */
    private void purchaseFailed(String productID) {
        try{
            if(channel !=null){
                Map<String, String> failed = new HashMap<String, String>();
                failed.put("productID",productID);
                channel.invokeMethod("failed",failed);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * method names the Dart event, which is purchased after a buy or restored during a restore, so
     * both events share one payload. The payload holds the SKU and getExpiryDate's long value as a
     * decimal string, so 42 becomes "42".
     */
    private void purchaseSuccessful(String productID,String method) {
        try{
            if(channel !=null){
                Map<String, String> purchased = new HashMap<String, String>();
                purchased.put("productID",productID);
                purchased.put("expiryDate",Long.toString(mPaymentsManager.getExpiryDate(productID)));
                channel.invokeMethod(method,purchased);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the store's subscription page through an ACTION_VIEW intent on the current Activity
     * and does not query PaymentsManager. Only a failure to start the activity produces a reply
     * here. Reading purchases back is the separate checkRestorePurchases step.
     */
    private void restorePurchases(Result result, MethodCall call) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
            mRegistrar.activity().startActivityForResult(browserIntent,52431);
        }catch (Exception e){
            e.printStackTrace();
            result.error("Error","Unknown error",null);
        }
    }

    /**
     * Public entry for host code. It asks PaymentsManager to restore, then sends restored events
     * followed by restoreComplete, or restoreComplete alone on failure or exception. It does
     * nothing while init has not run.
     */
    public void checkRestorePurchases() {
        try {
            if (mPaymentsManager != null) {
                mPaymentsManager.restorePurchases(mRegistrar.activity(), new Listeners.CompleteFailedListener() {
                    @Override
                    public void complete() {
                        restorePurchasesSuccessful();
                    }

                    @Override
                    public void failed() {
                        if (channel != null)
                            channel.invokeMethod("restoreComplete", null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (channel != null)
                channel.invokeMethod("restoreComplete", null);
        }
    }

    /**
     * Emits one restored event per SKU from getPurchases before the closing restoreComplete, so
     * Dart can treat restoreComplete as the end of the batch. A null or empty list still sends
     * restoreComplete.
     */
    private void restorePurchasesSuccessful() {
        try {
            if (mPaymentsManager != null) {
                ArrayList<String> purchasesArray =  mPaymentsManager.getPurchases();
                if(purchasesArray !=null && purchasesArray.size() >0){
                    for(String sku : purchasesArray){
                        purchaseSuccessful(sku,"restored");
                    }
                }
            }
            if(channel !=null){
                channel.invokeMethod("restoreComplete",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Re-verifies the SKUs that getPurchases returns. It answers with the same map shape as
     * getProductInfo, plus an expiryDate string per entry. With no purchases it answers No
     * products supplied, and before init it answers Payments not configured.
     */
    private void returnAllPurchases(Result result, MethodCall call) {
        try {
            if (mPaymentsManager != null) {
                ArrayList<String> purchases = mPaymentsManager.getPurchases();
                if(purchases !=null && purchases.size() > 0){
                    mPaymentsManager.verifyInAppPurchases(purchases, new Listeners.CompleteFailedListener() {
                        @Override
                        public void complete() {
                            try {
                                Log.w(TAG, "Verified purchased products");
                                Collection<SKUHolder> skuHolders = mPaymentsManager.getProducts();
                                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                                for (SKUHolder sh : skuHolders) {
                                    Map<String,Object> skuInfo = new HashMap<>();
                                    String productID = sh.sku;
                                    skuInfo.put("localizedTitle", sh.title);
                                    skuInfo.put("localizedDescription", sh.description);
                                    skuInfo.put("price", sh.price);
                                    skuInfo.put("productIdentifier", productID);
                                    skuInfo.put("productType", sh.type);
                                    skuInfo.put("isDownloadable", true);
                                    skuInfo.put("contentVersion", "1");
                                    skuInfo.put("expiryDate",Long.toString(mPaymentsManager.getExpiryDate(productID)));
                                    list.add(skuInfo);
                                }
                                list.trimToSize();
                                if(list.size() > 0){
                                    result.success(list);
                                }else{
                                    result.error("Error","No products supplied",null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed() {
                            Log.w(TAG, "Failed to verify purchased products");
                            result.error("Error","Failed to verify purchased products",null);
                        }
                    });
                }else{
                    result.error("Error","No products supplied",null);
                }
            } else {
                result.error("Error","Payments not configured",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error("Error","Unknown error",null);
        }
    }
}
