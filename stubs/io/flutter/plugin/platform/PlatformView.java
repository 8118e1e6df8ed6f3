// Stand-in for the Flutter embedding's PlatformView (not served here): a native Android view
// shown inside the Flutter UI. The host asks for the view, tells it when the Flutter view is
// attached or detached (by default nothing happens), and disposes it when done.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {

    View getView();

    default void onFlutterViewAttached(View flutterView) {
    }

    default void onFlutterViewDetached() {
    }

    void dispose();
}
