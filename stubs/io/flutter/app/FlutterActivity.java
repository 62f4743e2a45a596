// Stand-in for the Flutter engine's v1 FlutterActivity. It also plays the engine's part for Dart:
// it delivers Dart's calls to the channels, creates platform views by type, and logs what reaches
// Dart: each reply ("channel method -> reply") and each call the app makes ("channel <- method
// arguments").
package io.flutter.app;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterActivity extends Activity
        implements PluginRegistry, PluginRegistry.Registrar, BinaryMessenger, PlatformViewRegistry {
    public final List<String> log = new ArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

    @Override
    public Registrar registrarFor(String pluginKey) {
        return this;
    }

    @Override
    public Activity activity() {
        return this;
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public BinaryMessenger messenger() {
        return this;
    }

    @Override
    public PlatformViewRegistry platformViewRegistry() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        log.add(channel + " <- " + call.method + " " + call.arguments);
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return viewFactories.put(viewTypeId, factory) == null;
    }

    /** Creates the platform view of that type, as the engine does when Dart shows one. */
    public PlatformView createView(String viewTypeId, int viewId) {
        return viewFactories.get(viewTypeId).create(this, viewId, null);
    }

    /** Delivers Dart's call to the channel's handler; its reply goes to the log. */
    public void deliver(String channel, String method, Object arguments) {
        String call = channel + " " + method + " -> ";
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                log.add(call + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                log.add(call + "error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                log.add(call + "not implemented");
            }
        });
    }
}
