// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// where plugins register their platform view factories.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
