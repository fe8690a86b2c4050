// Stand-in for the Flutter engine's BasicMessageChannel: send hands the message to the Dart side
// as it is; the codec is kept for the constructor's form only.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;

public class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(@NonNull BinaryMessenger messenger, @NonNull String name, StandardMessageCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        messenger.send(name, message);
    }
}
