// Stand-in for the Flutter engine's BinaryMessenger: channels meet here by name and carry their
// calls as objects, where the engine would carry them encoded between Dart and Java.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Takes the calls that Dart makes on the channel (the engine's setMessageHandler). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Carries a call from the app to Dart on the channel (the engine's send). */
    void send(String channel, MethodCall call);
}
