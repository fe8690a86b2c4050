// Stand-in for the Flutter engine's plug-in interface: the engine calls these when it attaches a
// plug-in; this project's plug-ins are registered through their registerWith instead.
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
    }
}
