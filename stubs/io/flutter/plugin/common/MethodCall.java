// Stand-in for the Flutter engine's MethodCall, which is not served anywhere.
package io.flutter.plugin.common;

/** One call on a channel: the method's name and its argument. */
public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
