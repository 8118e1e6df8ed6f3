// Stand-in for the Flutter embedding's PlatformViewRegistry (not served here): where a plugin
// registers the factory for a view type name.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {

    /**
     * Returns false when viewTypeId already has a factory.
     */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
