/*
 * Registers the camera scanner with the Flutter engine. On attach, it creates the "camera_scanner"
 * channel and a view factory registered as "CameraScannerView". It then keeps the factory's
 * activity in step with the activity lifecycle, so each new view is built against the current
 * activity.
 */
package app.camera.scanner;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

public final class CameraScannerPlugin implements FlutterPlugin, ActivityAware {

    public MethodChannel channel;
    public CameraScannerViewFactory factory;

    @Override
    public final void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

        flutterPluginBinding.getApplicationContext();
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        PlatformViewRegistry registry = flutterPluginBinding.getPlatformViewRegistry();
        channel = new MethodChannel(messenger, "camera_scanner");
        registry.registerViewFactory("CameraScannerView", factory = new CameraScannerViewFactory(channel));
    }

    @Override
    public final void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        factory.activity = null;
        factory = null;
    }

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        // Views receive the activity only through the factory; a view created while it is null
        // fails in createScanner and reports onError.
        factory.activity = binding.getActivity();
    }

    /**
     * Nothing is cleared across a configuration change; the factory keeps the old activity until
     * onReattachedToActivityForConfigChanges supplies the new one.
     */
    @Override
    public final void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        factory.activity = binding.getActivity();
    }

    @Override
    public final void onDetachedFromActivity() {
        factory.activity = null;
    }

}
