// Stand-in for the Flutter embedding's ActivityAware (not served here): a plugin that is told
// when an activity is attached, detached for a configuration change, reattached after it, and
// detached for good.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
