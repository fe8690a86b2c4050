// Stand-in for the Flutter engine's MethodChannel.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;

/**
 * Unlike Flutter's MethodChannel, this stub has no codec and no invokeMethod, so the app cannot
 * call Dart methods through it.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
