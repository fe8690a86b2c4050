// Stand-in for the Flutter engine's BinaryMessenger: the app side of a messenger that routes by
// channel name and passes values as they are.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler for what the Dart side sends on the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a message to whatever the Dart side listens with on the channel. */
    void send(String channel, Object message);
}
