/*
 * Sets up the Flutter activity: on create it registers the purchase plugin and a platform view
 * factory for the type "ReaderView". When the activity result for request code 52431 arrives, it
 * asks the purchase plugin to check the restored purchases.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InAppPurchasePlugin.registerWith(registrarFor("com.sollario.feedapp.InAppPurchasePlugin"));
        PluginRegistry.Registrar registrar = registrarFor("com.sollario.feedapp.ReaderView");
        // Flutter calls create for each platform view of type "ReaderView"; each one gets the
        // registrar's messenger and its own view id.
        registrar.platformViewRegistry().registerViewFactory("ReaderView", new PlatformViewFactory(null) {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return new ReaderView(context, registrar.messenger(), viewId);
            }
        });
    }

    /** The Play subscriptions page that restorePurchases opened has closed: report what is owned. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 52431) {
            InAppPurchasePlugin.getInstance().checkRestorePurchases();
        }
    }
}
