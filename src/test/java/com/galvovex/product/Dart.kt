/*
 * Drives the Dart end of a launched SplashActivity's Flutter engine in Robolectric tests. call
 * sends a method on a channel through the engine's messenger with a Reply that records success,
 * error or notImplemented, then idles the main looper so answers posted there arrive before it
 * returns. listen installs a handler that records each platform-to-Dart call in heard and answers
 * it with null. launch builds and sets up the activity, and idle runs the main looper.
 */
package com.galvovex.product

import android.content.Intent
import android.os.Looper
import com.galvovex.product.welcome.ui.SplashActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The Dart side of a launched SplashActivity, for tests: calls, their replies, and what the platform calls on Dart. */
class Dart(val controller: ActivityController<SplashActivity>, val messenger: BinaryMessenger = controller.get().flutterEngine.dartMessenger) {
    /**
     * Shared by every channel passed to listen; each entry pairs the channel with the call, in
     * arrival order, which is what heardOn filters.
     */
    val heard = mutableListOf<Pair<String, MethodCall>>()

    class Reply : MethodChannel.Result {
        // Set by all three callbacks, so a reply still false after call means the platform has not
        // answered yet, e.g. a speech still playing.
        var done = false
        var value: Any? = null
        var errorCode: String? = null
        var errorMessage: String? = null
        var notImplemented = false

        override fun success(result: Any?) {
            done = true; value = result
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            done = true; this.errorCode = errorCode; this.errorMessage = errorMessage
        }

        override fun notImplemented() {
            done = true; notImplemented = true
        }
    }

    /**
     * Setting a handler replaces any earlier one for this channel on the messenger; returning this
     * lets listens be chained.
     */
    fun listen(channel: String): Dart {
        MethodChannel(messenger, channel).setMethodCallHandler { call, result ->
            heard.add(channel to call)
            result.success(null)
        }
        return this
    }

    fun call(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        MethodChannel(messenger, channel).invokeMethod(method, arguments, reply)
        // Without idling, a handler that posts its answer to the main looper would leave done
        // false here.
        idle()
        return reply
    }

    /** The methods heard on a channel, in order. */
    fun heardOn(channel: String) = heard.filter { it.first == channel }.map { it.second }

    companion object {
        fun launch(intent: Intent? = null): Dart {
            val app = RuntimeEnvironment.getApplication()
            val launch = intent ?: Intent(app, SplashActivity::class.java).setAction(Intent.ACTION_MAIN)
            return Dart(Robolectric.buildActivity(SplashActivity::class.java, launch).setup())
        }

        fun idle(ms: Long = 0) {
            // With ms above zero the looper clock moves on by that long and delayed tasks due in
            // that window run; otherwise only tasks already due run.
            if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) else shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
