// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// the engine. It holds two connected messenger ends, the platform end (what plugins get) and the
// Dart end (what the Dart side, here a test or the start console, uses), the plugins and their
// bindings, and the platform views that Dart creates and disposes over "flutter/platform_views".
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Flutter engine, it starts no Dart code. The constructor only links two in-memory
 * messengers, so a call sent from either end reaches the handler registered under that channel on
 * the other end. It also registers its own handler for the platform-views channel on the platform
 * end.
 */
public class FlutterEngine {
    private final Context applicationContext;
    private final Messenger platformMessenger = new Messenger();
    private final Messenger dartMessenger = new Messenger();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final Map<Integer, PlatformView> platformViews = new HashMap<>();
    private final PlatformViewRegistry platformViewRegistry =
            (viewTypeId, factory) -> viewFactories.put(viewTypeId, factory) == null;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Plugins pluginRegistry = new Plugins();
    private Activity activity;
    private ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        applicationContext = context.getApplicationContext();
        platformMessenger.peer = dartMessenger;
        dartMessenger.peer = platformMessenger;
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(
                applicationContext, platformMessenger, platformViewRegistry);
        new MethodChannel(platformMessenger, "flutter/platform_views").setMethodCallHandler(this::onPlatformViewCall);
    }

    public Plugins getPlugins() {
        return pluginRegistry;
    }

    /** The Dart side's end of the connection. */
    public BinaryMessenger getDartMessenger() {
        return dartMessenger;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        activityBinding = new ActivityPluginBinding(activity, newIntentListeners);
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        for (PluginRegistry.NewIntentListener listener : new ArrayList<>(newIntentListeners)) {
            listener.onNewIntent(intent);
        }
    }

    /** A Registrar of the older (v1) embedding over this engine and its activity. */
    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        return new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public Context context() {
                return applicationContext;
            }

            @Override
            public BinaryMessenger messenger() {
                return platformMessenger;
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return platformViewRegistry;
            }

            @Override
            public PluginRegistry.Registrar addNewIntentListener(PluginRegistry.NewIntentListener listener) {
                newIntentListeners.add(listener);
                return this;
            }
        };
    }

    private void onPlatformViewCall(MethodCall call, MethodChannel.Result result) {
        int id = call.<Integer>argument("id");
        ViewGroup content = activity.findViewById(android.R.id.content);
        if ("create".equals(call.method)) {
            PlatformViewFactory factory = viewFactories.get(call.<String>argument("viewType"));
            if (factory == null) {
                result.error("error", "No platform view factory for " + call.argument("viewType"), null);
                return;
            }
            PlatformView view = factory.create(activity, id, call.argument("params"));
            platformViews.put(id, view);
            content.addView(view.getView());
            result.success(id);
        } else if ("dispose".equals(call.method)) {
            PlatformView view = platformViews.remove(id);
            if (view == null) {
                result.error("error", "No platform view with id " + id, null);
                return;
            }
            View androidView = view.getView();
            content.removeView(androidView);
            view.dispose();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    public class Plugins {
        /**
         * This adds a plugin even when one of the same class is already registered, so a second
         * add attaches it to the engine again. Flutter's engine instead logs and ignores such a
         * duplicate.
         */
        public void add(FlutterPlugin plugin) {
            plugins.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    private static final class Messenger implements BinaryMessenger {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        private Messenger peer;

        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result callback) {
            MethodChannel.Result reply = callback != null ? callback : IGNORED;
            MethodChannel.MethodCallHandler handler = peer.handlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                reply.error("error", e.toString(), null);
            }
        }

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    private static final MethodChannel.Result IGNORED = new MethodChannel.Result() {
        @Override
        public void success(Object result) {}

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {}

        @Override
        public void notImplemented() {}
    };
}
