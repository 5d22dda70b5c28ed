/*
 * Tests the shortcut plugin against Robolectric's ShortcutManager. createShortcut pins a shortcut
 * labelled and keyed by its name, with an icon read from a file or, failing that, from the default
 * asset, optionally cropped square. The shortcut's intent reopens SplashActivity with the page
 * extras. Bad input answers an empty string. A launch through such an intent reaches Dart as
 * shortcutClick, both when queried after create and on a new intent.
 */
package com.galvovex.shortcut.flutter_shortcut

import android.content.Intent
import android.content.pm.ShortcutManager
import com.galvovex.product.Dart
import com.galvovex.product.welcome.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FlutterShortcutPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val shortcuts get() = app.getSystemService(ShortcutManager::class.java)

    /**
     * Writes a black PNG of the given size to a temp file deleted when the JVM exits; only its
     * size matters to the tests.
     */
    private fun png(w: Int, h: Int) = File.createTempFile("icon", ".png").also {
        it.deleteOnExit(); ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /**
     * A null crop still puts the autoCrop key in the map, with a null value.
     */
    private fun create(dart: Dart, name: String, path: String, crop: Boolean? = null, id: Int = 7) = dart.call("flutter_shortcut", "createShortcut",
        mapOf("name" to name, "id" to id, "version" to "1.2", "pageName" to "home", "iconPath" to path,
            "defIcon" to "images/default_icon.png", "autoCrop" to crop)).value

    /**
     * first throws when no shortcut with that name was pinned, failing the test.
     */
    private fun iconSize(name: String) = shortcuts.pinnedShortcuts.first { it.id == name }.icon.bitmap.let { "${it.width}x${it.height}" }

    private fun shortcutIntent(id: Int) = Intent(app, SplashActivity::class.java).putExtra("id", id)
        .putExtra("pageName", "home").putExtra("version", "1.2").putExtra("from", "shortcut")

    @Test
    fun createShortcutPinsTheIconFileOrTheDefaultAsset() {
        val dart = Dart.launch()
        assertEquals("success", create(dart, "News", png(300, 200).path))
        // A path with no file still succeeds, falling back to defIcon, which gives the 64x48 icon
        // checked below.
        assertEquals("success", create(dart, "Sport", "/no/such/icon.png"))
        val news = shortcuts.pinnedShortcuts.first { it.id == "News" }
        assertEquals("News", news.shortLabel)
        assertEquals("300x200", iconSize("News"))
        assertEquals("64x48", iconSize("Sport"))
        val intent = news.intent!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // The shortcut intent carries the page extras plus the shortcut's name and from set to
        // "shortcut".
        assertEquals(listOf(7, "News", "1.2", "home", "shortcut"),
            listOf("id", "name", "version", "pageName", "from").map { intent.extras!!.get(it) })
    }

    @Test
    fun autoCropCutsTheCentredSquareOfTheShorterSide() {
        val dart = Dart.launch()
        create(dart, "Wide", png(300, 200).path, true)
        create(dart, "Tall", png(200, 300).path, true)
        create(dart, "Default", "", true)
        // Cropping keeps the shorter side: 300x200 and 200x300 both give 200x200, and the 64x48
        // default gives 48x48.
        assertEquals(listOf("200x200", "200x200", "48x48"), listOf("Wide", "Tall", "Default").map { iconSize(it) })
    }

    @Test
    fun badInputAnswersEmpty() {
        val dart = Dart.launch()
        val icon = png(10, 10).path
        // An empty name, an id of 0 and a plain string argument each answer "".
        assertEquals(listOf("", "", ""), listOf(create(dart, "", icon), create(dart, "News", icon, id = 0),
            dart.call("flutter_shortcut", "createShortcut", "News").value))
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false)
        assertEquals("", create(dart, "News", icon))
        // Zero pinned shortcuts also shows that none of the earlier rejected calls pinned
        // anything.
        assertEquals(0, shortcuts.pinnedShortcuts.size)
    }

    @Test
    fun aShortcutLaunchReachesDartOnQueryAndOnNewIntent() {
        val dart = Dart.launch(shortcutIntent(7)).listen("flutter_shortcut")
        // Querying reports the launch intent with id 7 to the listener.
        assertTrue(dart.call("flutter_shortcut", "queryOnCreateIntent").done)
        dart.controller.newIntent(shortcutIntent(8))
        // An intent carrying only id is expected to reach Dart not at all.
        dart.controller.newIntent(Intent(app, SplashActivity::class.java).putExtra("id", 9))
        // A plain launch on a separate Dart answers the query but reports nothing.
        Dart.launch().listen("flutter_shortcut").also { assertTrue(it.call("flutter_shortcut", "queryOnCreateIntent").done) }.heard.let { assertEquals(0, it.size) }
        // Dart sees from replaced by where the intent came in: "onCreate" for the launch intent
        // and "OnNewIntent" for the new one.
        assertEquals(listOf(7 to "onCreate", 8 to "OnNewIntent").map { (id, from) ->
            "shortcutClick" to mapOf("id" to id, "pageName" to "home", "version" to "1.2", "from" to from)
        }, dart.heardOn("flutter_shortcut").map { it.method to it.arguments })
    }
}
