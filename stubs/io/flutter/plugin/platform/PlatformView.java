// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// an Android view that Dart embeds.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
