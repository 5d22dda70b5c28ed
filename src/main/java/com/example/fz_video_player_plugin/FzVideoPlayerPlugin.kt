/*
 * Connects the player library to Flutter. Attaching to the engine opens the
 * "fz_video_player_manger" channel, and attaching to an activity stores the activity and registers
 * the "plugins/fz_video_player" view factory. It also adds a lifecycle observer that pauses
 * playing players when the activity pauses and restarts only those on resume. The companion object
 * holds the channel and the weak activity reference, and the call handler reads the activity from
 * there. Engine attach must come first, because the factory is registered only while pluginBinding
 * is set.
 */
package com.example.fz_video_player_plugin

import android.app.Activity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.example.fz_video_player_plugin.custom.CustomManager
import com.shuyu.gsyvideoplayer.GSYVideoManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

import java.lang.ref.WeakReference

class FzVideoPlayerPlugin : FlutterPlugin, ActivityAware, DefaultLifecycleObserver,
    MethodCallHandler {
    /**
     * Set between engine attach and detach; activity attach registers the view factory only while
     * this is non-null.
     */
    var pluginBinding: FlutterPluginBinding? = null
    /**
     * Record that this observer paused the main player and the custom players on pause, so resume
     * only restarts what it stopped.
     */
    private var hasPaused = false
    private var hasPausedCustom = false

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        pluginBinding = flutterPluginBinding
        managerChannel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "fz_video_player_manger")
        // The handler is a new plugin instance, not this one; it still works because mActivity
        // lives in the companion object.
        managerChannel?.setMethodCallHandler(FzVideoPlayerPlugin())
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        pluginBinding = null
    }

    override fun onDetachedFromActivity() {
        // After this, "isFullState" answers false because no activity is left to check.
        mActivity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // do nothing
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Held weakly so the plugin does not keep a destroyed activity in memory.
        mActivity = WeakReference(binding.activity)
        val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                // hasPaused is set only after pause() returns without throwing, so resume never
                // restarts a player this observer did not stop.
                if (GSYVideoManager.instance().isPlaying) {
                    try {
                        GSYVideoManager.instance().pause()
                        hasPaused = true
                    } catch (ignored: Exception) {
                    }
                }
                CustomManager.instance()?.let {
                    if (it.isNotEmpty()) {
                        // onPauseAll runs once for each playing entry, and each run pauses every
                        // custom player; hasPausedCustom becomes true if at least one entry was
                        // playing.
                        it.onEach { (_, playerState) ->
                            if (playerState.isPlaying) {
                                CustomManager.onPauseAll()
                                hasPausedCustom = true
                            }
                        }
                    }
                }
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                // Cleared whether or not the restart fails, so a failed start is not retried on
                // every later resume.
                if (hasPaused || hasPausedCustom) {
                    try {
                        if (hasPaused) GSYVideoManager.instance().start()
                        if (hasPausedCustom) CustomManager.onResumeAll()
                    } catch (ignored: Exception) {
                    }
                    hasPaused = false
                    hasPausedCustom = false
                }
            }
        })
        // The factory gets the activity just stored above, so later platform views are built with
        // the current activity.
        pluginBinding?.apply {
            platformViewRegistry.registerViewFactory(
                "plugins/fz_video_player",
                FzVideoPlayerFactory(binaryMessenger, mActivity?.get()!!)
            )
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // do nothing
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "isFullState" -> {
                // Reports whether the player library is in full-screen state for the current
                // activity, and gives false when the activity has been released.
                mActivity?.get()?.let {
                    result.success(GSYVideoManager.isFullState(it))
                    return
                }
                result.success(false)
            }
        }
    }

    companion object {
        /**
         * Set only by the registerWith path.
         */
        private var registrar: Registrar? = null
        private var managerChannel: MethodChannel? = null
        private var mActivity: WeakReference<Activity>? = null

        @JvmStatic
        fun registerWith(_registrar: Registrar) {
            registrar = _registrar
            registrar?.apply {
                platformViewRegistry().registerViewFactory(
                    "plugins/fz_video_player",
                    FzVideoPlayerFactory(messenger(), activity())
                )
                managerChannel = MethodChannel(messenger(), "fz_video_player_manger")
                managerChannel?.setMethodCallHandler(FzVideoPlayerPlugin())
            }
        }
    }
}
