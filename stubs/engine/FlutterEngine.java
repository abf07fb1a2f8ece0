// Stand-in for the Flutter engine, which is not served anywhere: it runs no Dart and only holds the
// messenger that the channels use.
package engine;

import io.flutter.plugin.common.BinaryMessenger;

/** The engine that runs Dart, reduced to its messenger. */
public class FlutterEngine {
    public final Executor executor = new Executor();

    /** Runs Dart code and carries its messages. */
    public static class Executor {
        public final BinaryMessenger binaryMessenger = new BinaryMessenger();
    }
}
