// Stand-in for the Flutter engine's BinaryMessenger, which is not served anywhere. There is no Dart
// side here: whoever drives the app takes its place through callFromDart and reads what was sent.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;

/** Carries the calls of every channel between this activity and Dart. */
public class BinaryMessenger {
    /** Each channel's handler, by channel name. */
    public final HashMap<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Every call sent towards Dart, in order. */
    public final ArrayList<MethodCall> sent = new ArrayList<>();

    /** Takes Dart's place: hands the call and its reply to the handler of the named channel. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        // An unregistered channel throws here, while Flutter instead answers it with an empty
        // reply.
        handlers.get(channel).onMethodCall(call, result);
    }
}
