// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// the older (v1) plugin registration API.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();

        Registrar addNewIntentListener(NewIntentListener listener);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
