// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// hands plugins the androidx Lifecycle of the activity they are attached to.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterLifecycleAdapter {
    public static Lifecycle getActivityLifecycle(ActivityPluginBinding activityPluginBinding) {
        return (Lifecycle) activityPluginBinding.getLifecycle();
    }
}
