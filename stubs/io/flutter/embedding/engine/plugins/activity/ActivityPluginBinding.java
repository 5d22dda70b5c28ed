// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// what an ActivityAware plugin is handed: the activity, its lifecycle and its new intents.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import io.flutter.plugin.common.PluginRegistry.NewIntentListener;

import java.util.List;

public class ActivityPluginBinding {
    private final Activity activity;
    private final List<NewIntentListener> newIntentListeners;

    public ActivityPluginBinding(Activity activity, List<NewIntentListener> newIntentListeners) {
        this.activity = activity;
        this.newIntentListeners = newIntentListeners;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The activity's androidx Lifecycle, as an Object: FlutterLifecycleAdapter unwraps it. */
    public Object getLifecycle() {
        return activity instanceof LifecycleOwner ? ((LifecycleOwner) activity).getLifecycle() : null;
    }

    public void addOnNewIntentListener(NewIntentListener listener) {
        newIntentListeners.add(listener);
    }
}
