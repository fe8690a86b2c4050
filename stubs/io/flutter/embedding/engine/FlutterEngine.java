// Stand-in for the Flutter engine (a host program, not rebuilt here): it holds the DartExecutor,
// the messenger between the app's channels and the Dart side.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
