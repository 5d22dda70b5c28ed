/*
 * Connects the "flutter_shortcut" method channel to Android home-screen shortcuts. Dart calls
 * createShortcut with a map of name, icon path, fallback asset icon, id, version, page name and an
 * optional crop flag. addShortcut then builds a launcher intent back to the current activity class
 * that carries those values as extras. It either broadcasts a legacy install request or asks
 * ShortcutManager to pin the shortcut. When an intent tagged as coming from a shortcut reaches the
 * activity, its extras go back to Dart as a shortcutClick call. The starting intent is sent when
 * Dart calls queryOnCreateIntent, and later intents come through the new-intent listener.
 */
package com.galvovex.shortcut.flutter_shortcut

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.os.Build

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry.Registrar

import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

class FlutterShortcutPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native
    /// Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Held weakly so the plugin does not keep the activity alive. It stays null until
     * onAttachedToActivity or registerWith sets it, and until then intent queries find nothing.
     */
    private var activity: WeakReference<Activity>? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_shortcut")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "createShortcut" -> {
                val args = call.arguments
                if (args is Map<*, *>){
                    result.success(addShortcut(args))
                }else{
                    // Arguments that are not a map get the same empty-string answer as a failed
                    // creation, not an error.
                    result.success("")
                }
            }
            "queryOnCreateIntent" -> {
                // Reads the intent the activity currently holds, so a launch from a shortcut is
                // reported when Dart asks. The listener only sees intents delivered after attach.
                val intent = activity?.get()?.intent
                if (intent != null && intent.getStringExtra("from") == "shortcut") {
                    // A missing id becomes 0. "from" tells Dart which path found the click.
                    val dic = mapOf<String, Any?>(
                        "id" to intent.getIntExtra("id", 0),
                        "pageName" to intent.getStringExtra("pageName"),
                        "version" to intent.getStringExtra("version"),
                        "from" to "onCreate"
                    )
                    channel.invokeMethod("shortcutClick", dic)
                }
                // Replies null whether or not a click was forwarded, because the click itself
                // arrives as a separate shortcutClick call.
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared, and the activity reference is kept.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = WeakReference(binding.activity)
        // The listener returns true for every intent, so each one is marked handled even when it
        // did not come from a shortcut.
        binding.addOnNewIntentListener{ intent ->
            if (intent.getStringExtra("from") == "shortcut") {
                val dic = mapOf<String, Any?>(
                    "id" to intent.getIntExtra("id", 0),
                    "pageName" to intent.getStringExtra("pageName"),
                    "version" to intent.getStringExtra("version"),
                    "from" to "OnNewIntent"
                )
                channel.invokeMethod("shortcutClick", dic)
            }
            true
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Stores the new activity and registers the listener again on the new binding.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onDetachedFromActivity() {
    }

    /**
     * Expects name, iconPath, version, pageName and defIcon as strings and id as Int. A missing or
     * differently typed value makes the cast throw out of onMethodCall. An empty name or an id
     * below 1 gives "".
     */
    private fun addShortcut(args: Map<*, *>): String {
        val name = args["name"] as String
        val iconPath = args["iconPath"] as String
        val version = args["version"] as String
        val pageName = args["pageName"] as String
        val id = args["id"] as Int
        val defIcon = args["defIcon"] as String
        val autoCrop = args["autoCrop"] as Boolean?

        if ("" != name && id > 0) {
            // May be null when neither the file nor the asset loads.
            val bitmap: Bitmap? = fileToBitmap(iconPath, defIcon, autoCrop)

            val context: Context? = activity?.get()
            // The shortcut reopens the same activity class. The "from" extra set to "shortcut" is
            // what onMethodCall and the listener check to recognize the launch.
            val shortcutIntent = Intent(context, activity?.get()?.javaClass)
            shortcutIntent.action = Intent.ACTION_MAIN
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            shortcutIntent.putExtra("id", id)
            shortcutIntent.putExtra("name", name)
            shortcutIntent.putExtra("version", version)
            shortcutIntent.putExtra("pageName", pageName)
            shortcutIntent.putExtra("from", "shortcut")
            // Below API 26 the launcher broadcast is sent and "success" is returned with no
            // confirmation that a shortcut appeared. Setting "duplicate" to false asks the
            // launcher not to add a second shortcut with the same name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val addIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
                addIntent.putExtra("duplicate", false)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                activity?.get()?.sendBroadcast(addIntent)
                return "success"
            } else {
                // With no attached activity, null is cast here and the call throws.
                val shortcutManager: ShortcutManager =
                    activity?.get()?.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
                // Without an icon no shortcut is pinned and the answer is empty.
                if (bitmap != null && shortcutManager.isRequestPinShortcutSupported) {
                    // The name also serves as the shortcut id, so two shortcuts with the same name
                    // share one id.
                    val pinShortcutInfo = ShortcutInfo.Builder(activity?.get(), name)
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setShortLabel(name)
                        .setIntent(shortcutIntent)
                        .build()

                    // No callback is passed, so the user's choice is not reported back. "success"
                    // depends only on the boolean this call returns.
                    if (shortcutManager.requestPinShortcut(pinShortcutInfo, null)) {
                        return "success"
                    }
                }
            }
            // Reached on API 26 and above when there is no icon, pinning is unsupported, or the
            // request returns false.
            return ""
        } else return ""
    }

    /**
     * Uses the file at filePath when it exists, otherwise the Flutter asset named defIcon. Any
     * load error is swallowed, which leaves null. Non-square images are cut to a centered square
     * only when crop is true.
     */
    private fun fileToBitmap(
        filePath: String,
        defIcon: String,
        crop:Boolean?
    ): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val file = File(filePath);
            if (!file.exists()){
                val assetManager = activity?.get()?.assets
                // Flutter assets sit under flutter_assets/ in the APK's assets, so defIcon is a
                // Flutter asset key.
                val stream = assetManager?.open("flutter_assets/" + defIcon)
                if (stream != null){
                    val decoded = BitmapFactory.decodeStream(stream)
                    stream.close()
                    bitmap = decoded
                }
            } else{
                bitmap = BitmapFactory.decodeFile(filePath)
            }
        } catch (e: Exception) {
        }
        // For example, a 200x100 image with crop set to true becomes a 100x100 center square.
        // Square or zero-sized images, and images with crop unset, are returned as loaded.
        if ((bitmap != null) && (bitmap.width != bitmap.height) &&
            (bitmap.width != 0) && (bitmap.height != 0) && (crop == true)){
            // Keeps the uncropped bitmap if cropping returns null.
            bitmap = centerSquareScaleBitmap(bitmap, min(bitmap.width, bitmap.height)) ?: bitmap
        }
        return bitmap
    }

    /**
     * Scales the bitmap so its shorter side equals edgeLength, then cuts out the centered
     * edgeLength square. It returns null for a null bitmap or an edgeLength of zero or less. It
     * returns the input unchanged if a side is shorter than edgeLength or a bitmap call throws.
     */
    private fun centerSquareScaleBitmap(
        bitmap: Bitmap?,
        edgeLength: Int
    ): Bitmap? {
        if (null == bitmap || edgeLength <= 0) {
            return null
        }
        var result: Bitmap = bitmap
        val widthOrg = bitmap.width
        val heightOrg = bitmap.height
        if (widthOrg >= edgeLength && heightOrg >= edgeLength) {
            // 压缩到一个最小长度是edgeLength的bitmap
            val longerEdge = edgeLength * max(widthOrg, heightOrg) / min(widthOrg, heightOrg)
            val scaledWidth = if (widthOrg > heightOrg) longerEdge else edgeLength
            val scaledHeight = if (widthOrg > heightOrg) edgeLength else longerEdge
            val scaledBitmap: Bitmap = try {
                Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
            } catch (e: Exception) {
                return bitmap
            }

            // 从图中截取正中间的正方形部分。
            val xTopLeft = (scaledWidth - edgeLength) / 2
            // In that example xTopLeft is (300-200)/2=50 and yTopLeft is 0, so columns 50 through
            // 249 are kept.
            val yTopLeft = (scaledHeight - edgeLength) / 2
            result = try {
                Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength)
            } catch (e: Exception) {
                return bitmap
            }
            scaledBitmap.recycle()
            return result
        }

        // Reached when a side is shorter than edgeLength. fileToBitmap never hits this case,
        // because it passes the shorter side as edgeLength.
        return result
    }

    companion object {
        /**
         * Entry point for the older plugin registration API; the new instance gets the channel and
         * the registrar's activity.
         */
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            // Uses the same channel name as onAttachedToEngine so the Dart side works either way.
            // This path adds no new-intent listener, so shortcut clicks reach Dart only through
            // queryOnCreateIntent.
            val channel = MethodChannel(registrar.messenger(), "flutter_shortcut")
            channel.setMethodCallHandler(FlutterShortcutPlugin().also {
                it.channel = channel
                it.activity = WeakReference(registrar.activity())
            })
        }
    }
}
