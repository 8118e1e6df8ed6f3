// Stand-in for the Flutter embedding's MethodCall (not served here): the name of the method the
// other side asked for and its arguments, as read by the channel handlers (call.method,
// call.arguments).
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
