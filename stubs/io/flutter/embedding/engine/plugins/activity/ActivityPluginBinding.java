// Stand-in for the Flutter embedding's ActivityPluginBinding (not served here): gives an
// ActivityAware plugin the activity it is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {

    Activity getActivity();
}
