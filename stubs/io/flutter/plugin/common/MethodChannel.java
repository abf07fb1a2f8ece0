// Stand-in for the Flutter engine's MethodChannel, which is not served anywhere: calls towards Dart
// are recorded by the BinaryMessenger, and the handler is kept there for calls from Dart.
package io.flutter.plugin.common;

/** A named channel between this activity and Dart. */
public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Receives the calls that Dart makes on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        // A null handler is stored here as null, whereas Flutter's channel unregisters the
        // handler.
        messenger.handlers.put(name, handler);
    }

    /** Sends a call towards Dart. */
    public void invokeMethod(String method, Object arguments) {
        messenger.sent.add(new MethodCall(method, arguments));
    }

    /** The reply to one call from Dart. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Answers the calls from Dart. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
