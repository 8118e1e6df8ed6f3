package app.camera.scanner;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Creates one CameraScannerPlatformView per Flutter request; each view shares the plugin's channel
 * and gets whichever activity the plugin last set, and the view id and creation arguments are not
 * used.
 */
public final class CameraScannerViewFactory extends PlatformViewFactory {
    public final MethodChannel channel;
    public Activity activity;

    public CameraScannerViewFactory(MethodChannel channel) {
        super(StandardMessageCodec.INSTANCE);
        this.channel = channel;
    }

    @Override
    public final PlatformView create(Context context, int id, Object o) {
        try {
            return new CameraScannerPlatformView(context, channel, activity);
        } catch (Exception e) {
            // Reports the failure to Dart and rethrows, so the platform view creation itself
            // fails.
            this.channel.invokeMethod("onError", e.getMessage());
            throw e;
        }
    }
}
