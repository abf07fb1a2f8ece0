package util;

import engine.FlutterEngine;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Closing streams and registering the engine's plugins.
 */
public final class IoUtils {
    /**
     * Closes closeable. When cause is set, a close failure is added to it as suppressed; otherwise
     * the failure is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (IOException e) {
            if (cause == null) {
                throw new UncheckedIOException(e);
            }
            cause.addSuppressed(e);
        }
    }

    /**
     * Registers the plugins that the Dart side lists with the engine. The Dart side is not part of
     * this project, so its list is empty.
     */
    public static void registerPlugins(FlutterEngine flutterEngine) {
    }
}
