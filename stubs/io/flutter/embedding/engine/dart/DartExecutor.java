// Stand-in for the Flutter engine's DartExecutor: the messenger routes by channel name and passes
// values as they are, with no byte encoding. The app side uses BinaryMessenger; invokeMethod and
// listen are the Dart side's calls, made here by the start command and the tests.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, Consumer<Object>> listeners = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message) {
        Consumer<Object> listener = listeners.get(channel);
        if (listener != null) {
            listener.accept(message);
        }
    }

    /** Dart side: calls a method on a channel; a channel with no handler answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Dart side: receives what the app sends on a channel. */
    public void listen(String channel, Consumer<Object> listener) {
        listeners.put(channel, listener);
    }
}
