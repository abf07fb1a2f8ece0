package util;

import engine.FlutterEngine;

/**
 * Registers the engine's plugins.
 */
public final class PluginRegistrant {
    /**
     * Registers the plugins that the Dart side lists with the engine. The Dart side is not part of
     * this project, so its list is empty.
     */
    public static void registerPlugins(FlutterEngine flutterEngine) {
    }
}
