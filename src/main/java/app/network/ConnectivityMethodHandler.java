/*
 * Answers Flutter method-channel calls about connectivity. The only method handled is "check",
 * which replies with the status from the shared ConnectivityWrapper; any other method name gets
 * notImplemented, so the Dart caller sees a missing-method error.
 */
package app.network;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ConnectivityMethodHandler implements MethodChannel.MethodCallHandler {
    public final ConnectivityWrapper connectivityWrapper;

    public ConnectivityMethodHandler(ConnectivityWrapper connectivityWrapper) {
        this.connectivityWrapper = connectivityWrapper;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("check".equals(call.method)) {
            result.success(connectivityWrapper.getStatus());
        } else {
            result.notImplemented();
        }
    }
}
