// Stand-in for the file that Flutter's tooling writes from the app's plug-in list. The app lists
// no plug-in beyond the two that MainActivity registers itself, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
