/*
 * Checks that each of seven plugins, registered through its registerWith entry point, answers on
 * its channel. It uses a second FlutterEngine attached to the launched activity rather than the
 * activity's own engine. It also checks the calls these plugins make back into Dart, in order.
 */
package com.galvovex.product

import android.content.Intent
import com.example.fz_geolocator.FzGeolocatorPlugin
import com.example.fz_jm_link_plugin.FzJmLinkPlugin
import com.example.fz_video_player_plugin.FzVideoPlayerPlugin
import com.example.people_daily_plugin.PeopleDailyPlugin
import com.galvovex.audioplay_plugin.AudioplayPlugin
import com.galvovex.product.welcome.ui.SplashActivity
import com.galvovex.shortcut.flutter_shortcut.FlutterShortcutPlugin
import com.galvovex.ttsplugin.TtsPlugin
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegacyRegistrationTest {
    @Test
    fun everyPluginWorksThroughRegisterWith() {
        val app = RuntimeEnvironment.getApplication()
        // The shortcut extras give the shortcut plugin a launch intent to report when
        // queryOnCreateIntent is called below.
        val launch = Intent(app, SplashActivity::class.java).putExtra("id", 5).putExtra("pageName", "home")
            .putExtra("version", "1.0").putExtra("from", "shortcut")
        val controller = Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        val engine = FlutterEngine(controller.get())
        // Attaching the new engine to the same activity gives plugins that need an activity one to
        // use.
        engine.attachToActivity(controller.get())
        for (register in listOf(FlutterShortcutPlugin::registerWith, TtsPlugin::registerWith, AudioplayPlugin::registerWith,
            PeopleDailyPlugin::registerWith, FzJmLinkPlugin::registerWith, FzVideoPlayerPlugin::registerWith, FzGeolocatorPlugin::registerWith)) {
            // Every plugin gets a registrar under the same key "key".
            register(engine.registrarFor("key"))
        }
        // Only these three channels are listened on, since they are where the platform calls into
        // Dart in this test.
        val dart = Dart(controller, engine.dartMessenger).listen("flutter_shortcut").listen("people_daily_plugin").listen("audioplay_plugin")
        val answers = listOf("fz_geolocator", "ttsplugin", "audioplay_plugin").map { dart.call(it, "getPlatformVersion").value } + listOf(
            dart.call("flutter_shortcut", "createShortcut", "x").value,
            dart.call("com.fzyun.fz_jm_link_plugin", "queryLink").value,
            dart.call("fz_video_player_manger", "isFullState").value,
            dart.call("people_daily_plugin", "initSdk", mapOf("appkey" to "demo", "recommendKey" to "news") +
                listOf("isGray", "isNight", "isQQ", "isQZone", "isSina", "isWechat", "isWechatMoments", "isDingding").associateWith { true }).value)
        // Order matches the calls: three getPlatformVersion answers, then createShortcut's "" for
        // the non-map argument "x", queryLink's "", isFullState false, and initSdk answering with
        // its method name.
        assertEquals(listOf("Android 15", "Android 15", "Android 15", "", "", false, "initSdk"), answers)
        dart.call("flutter_shortcut", "queryOnCreateIntent")
        dart.call("people_daily_plugin", "getData", mapOf("page" to 0, "limit" to 2, "pullDownFlag" to true))
        dart.call("audioplay_plugin", "showAudioNotification", mapOf("title" to "A", "imageUrl" to "", "singleFlag" to false, "isPlaying" to true))
        // Limiting the broadcast to the app's package lets the audio plugin's receiver get it; the
        // test expects Dart to hear it as "pause".
        app.sendBroadcast(Intent(AudioplayPlugin.ACTION_PLAY).setPackage(app.packageName))
        // The broadcast is delivered only when the main looper runs.
        Dart.idle()
        // heard mixes all three channels in arrival order, so this fixes both the calls and their
        // order: the launch intent's shortcutClick, getData's streamlist, then the broadcast.
        assertEquals(listOf("shortcutClick", "streamlist", "pause"), dart.heard.map { it.second.method })
    }
}
