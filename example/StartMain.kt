/*
 * Plays a line-based script against the app inside Robolectric. run reads the script and lets an
 * optional first launch line fill the launch intent. It then grants permissions, sets up
 * SplashActivity, takes its engine and puts printing handlers on the plugin channels. After that
 * it hands each line to play and calls settle after each one. play turns a command into a channel
 * call, lifecycle step, system event or screenshot. settle drains the main looper, initialises new
 * text-to-speech engines and sets up any started activity, keeping screen and initedTts up to date
 * for the next line.
 */
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.View
import com.galvovex.product.welcome.ui.SplashActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The start: a "Dart console". It launches SplashActivity as the device would, grants the
 * manifest's permissions as a user would, then plays the script given by -Dscript one line at a
 * time, as Dart and the device would, printing every reply (<-) and every call the platform makes
 * to Dart (->). README lists the commands.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {
    /**
     * The Robolectric application; its shadow grants the permissions and records the activities
     * the app starts.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Drives the splash activity's lifecycle for the pause, resume and intent commands, even after
     * another activity has become screen.
     */
    private lateinit var controller: ActivityController<SplashActivity>
    private lateinit var engine: FlutterEngine
    /**
     * The activity drawn by shot; settle replaces it whenever an activity is started, so it is the
     * latest one set up.
     */
    private lateinit var screen: Activity
    /**
     * The last TextToSpeech instance that settle has sent onInit to, so each new instance is
     * initialised once and an old one is not initialised again.
     */
    private var initedTts: TextToSpeech? = null

    @Test
    fun run() {
        // Lines are trimmed, then blank lines and lines starting with # are dropped; without
        // -Dscript the !! throws before anything runs.
        var lines = File(System.getProperty("script")!!).readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
        val launch = Intent(app, SplashActivity::class.java).setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        if (lines.firstOrNull()?.startsWith("launch ") == true) {
            println("> " + lines[0])
            fillIntent(launch, lines[0].substringAfter(' '))
            lines = lines.drop(1)
        }
        // requestedPermissions is null when the manifest requests none, and the !! below then
        // throws.
        val permissions = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*permissions!!)
        // A device with location on: Robolectric's starts with the network provider off.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // setup takes the activity through create, start, post-create, resume and becoming
        // visible, so the engine exists on the next lines.
        controller = Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        screen = controller.get()
        // Every call and view command sends through this engine's dartMessenger, and listen
        // registers its handlers there.
        engine = controller.get().flutterEngine
        // These channels get printing handlers before the first settle, so calls made during
        // startup are printed too.
        listOf(
            "flutter_shortcut", "ttsplugin", "audioplay_plugin", "people_daily_plugin",
            "com.fzyun.fz_jm_link_plugin", "fz_video_player_manger", "fz_geolocator"
        ).forEach { listen(it) }
        // Settles once before the script so startup work, text-to-speech init and any activity the
        // splash starts are done before the first line.
        settle()
        for (line in lines) {
            println("> $line")
            // A failing line prints its exception after !!, and the script goes on with the next
            // line.
            try {
                play(line)
            } catch (e: Exception) {
                println("!! $e")
            }
            // Settling after each line lets posted work, replies and started activities show up
            // before the next line is printed.
            settle()
        }
    }

    private fun play(line: String) {
        // With a limit of 4, the fourth word keeps the rest of the line whole; e.g. call ch m
        // {"a": 1} gives words[3] = {"a": 1}, spaces included.
        val words = line.split(Regex("\\s+"), limit = 4)
        // Everything after the command word; it is empty when the line has no space.
        val rest = line.substringAfter(' ', "").trim()
        when (words[0]) {
            "call" -> {
                // A call line with only three words sends null arguments.
                val args = if (words.size > 3) parse(words[3]) else null
                MethodChannel(engine.dartMessenger, words[1]).invokeMethod(words[2], args, reply(words[1], words[2]))
            }
            "view" -> {
                // The per-view channel is listened to before create, so calls the view makes while
                // being created are printed.
                val id = words[1].toInt()
                listen("plugins/fz_video_player_$id")
                // A limit of 3 keeps the JSON after the id whole; with no JSON the params become
                // an empty map.
                val params = parse(line.split(Regex("\\s+"), limit = 3).getOrElse(2) { "{}" })
                val create = mapOf("id" to id, "viewType" to "plugins/fz_video_player", "params" to params)
                MethodChannel(engine.dartMessenger, "flutter/platform_views").invokeMethod("create", create, reply("flutter/platform_views", "create"))
            }
            "dispose" -> MethodChannel(engine.dartMessenger, "flutter/platform_views")
                .invokeMethod("dispose", mapOf("id" to words[1].toInt()), reply("flutter/platform_views", "dispose"))
            "intent" -> controller.newIntent(fillIntent(Intent(app, SplashActivity::class.java), rest))
            "broadcast" -> app.sendBroadcast(Intent(rest).setPackage(app.packageName))
            "focus" -> shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                .lastAudioFocusRequest.listener.onAudioFocusChange(rest.toInt())
            "location" -> {
                // A network fix stamped with the current time, at the latitude and longitude given
                // as the first two words.
                val location = Location(LocationManager.NETWORK_PROVIDER)
                location.latitude = words[1].toDouble()
                location.longitude = words[2].toDouble()
                location.time = System.currentTimeMillis()
                shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
            }
            "media" -> ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(words[1]), ShadowMediaPlayer.MediaInfo(words[2].toInt(), 0)
            )
            "speech" -> {
                // The whole rest becomes the only recognition result delivered to the most
                // recently created speech recognizer.
                val heard = Bundle()
                heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(rest))
                Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                    .triggerOnResults(heard)
            }
            "pause" -> controller.pause()
            "resume" -> controller.resume()
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rest.toLong()))
            "shot" -> {
                // The decor view covers the whole window, so the shot includes everything drawn in
                // it.
                val view = screen.window.decorView
                // the layout pass of the next frame, so that views changed since the last one are placed
                view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY))
                // Keeps the current width and height, so the shot is the size of the last layout;
                // a view never laid out has width 0, and createBitmap then throws.
                view.layout(0, 0, view.width, view.height)
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless, so the quality of 100 does not change the file; rest is the
                // output path.
                File(rest).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("shot ${view.width}x${view.height} $rest")
            }
            else -> println("!! unknown command ${words[0]}")
        }
    }

    /** Runs what the main thread has due, as the device would: text-to-speech engines that come up, started activities. */
    private fun settle() {
        // Runs every task that is due now; later tasks wait for a wait command.
        shadowOf(Looper.getMainLooper()).idle()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Only an instance not seen before gets onInit(SUCCESS), and idling again runs what the
        // init posted.
        if (tts != null && tts !== initedTts) {
            initedTts = tts
            shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // nextStartedActivity takes the recorded intent off the queue, so each started activity is
        // set up once; with none started, settling ends here.
        val started = shadowOf(app).nextStartedActivity ?: return
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.component!!.className) as Class<Activity>
        // The new activity is set up fully and becomes screen; the one before it is left in its
        // current state.
        screen = Robolectric.buildActivity(type, started).setup().get()
        // Extras are printed as a key-to-value map, or nothing is printed when the intent has
        // none.
        println("screen ${type.simpleName} ${started.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: ""}")
        // Settling again follows a chain, e.g. an activity whose onCreate starts another one.
        settle()
    }

    /**
     * Prints each call that arrives on the channel and answers it with success(null), so the
     * caller never waits.
     */
    private fun listen(channel: String) {
        MethodChannel(engine.dartMessenger, channel).setMethodCallHandler { call, result ->
            println("-> $channel.${call.method} ${call.arguments ?: ""}")
            result.success(null)
        }
    }

    /**
     * Prints the answer to a call the script made, tagged with its channel and method.
     */
    private fun reply(channel: String, method: String) = object : MethodChannel.Result {
        override fun success(result: Any?) = println("<- $channel.$method success ${result ?: ""}")
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
            println("<- $channel.$method error $errorCode $errorMessage")
        override fun notImplemented() = println("<- $channel.$method notImplemented")
    }

    /** {"action": ..., "data": ..., "extras": {...}} */
    private fun fillIntent(intent: Intent, json: String): Intent {
        // For example, {"action":"a","extras":{"n":1,"b":true,"d":1.5}} sets action a and extras
        // n=1 (Int), b=true (Boolean) and d="1.5" (String).
        val spec = JSONObject(json)
        if (spec.has("action")) intent.action = spec.getString("action")
        if (spec.has("data")) intent.data = Uri.parse(spec.getString("data"))
        val extras = spec.optJSONObject("extras") ?: JSONObject()
        for (key in extras.keys()) {
            // Only Int and Boolean keep their type; any other value, including longs, doubles and
            // nested JSON, is put as its toString.
            when (val value = extras.get(key)) {
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        return intent
    }

    /**
     * nextValue accepts any JSON value, not only an object; e.g. "3" parses to the Int 3 and "[1]"
     * to a list.
     */
    private fun parse(json: String): Any? = toDart(JSONTokener(json).nextValue())

    /**
     * Converts recursively into the maps, lists and nulls the method channel's codec sends; e.g.
     * {"a":[1,null]} becomes mapOf("a" to listOf(1, null)).
     */
    private fun toDart(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toDart(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toDart(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
