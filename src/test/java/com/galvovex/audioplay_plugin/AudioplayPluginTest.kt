/*
 * Checks the audio notification plugin: the notification's title, play icon and cover, the
 * commands from Dart, the notification buttons that call back into Dart, single mode, and audio
 * focus. views() inflates the notification's big RemoteViews so its images and texts can be read
 * and clicked like ordinary views. Button presses and focus changes both update the play icon and
 * send a method to Dart, which heard() collects by name. Close cancels the notification and
 * abandons the audio focus that showing it requested.
 */
package com.galvovex.audioplay_plugin

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galvovex.audioplay_plugin.AudioplayPlugin.Companion.ACTION_PLAY
import com.galvovex.product.Dart
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AudioplayPluginTest {
    private val ch = "audioplay_plugin"
    private val play = R.drawable.note_btn_play_white
    private val pause = R.drawable.note_btn_pause_white
    private val dart = Dart.launch().listen(ch)
    private val activity get() = dart.controller.get()
    /**
     * Getters, so each read goes to the activity's current system service shadow.
     */
    private val notifications get() = shadowOf(activity.getSystemService(NotificationManager::class.java))
    private val audio get() = shadowOf(activity.getSystemService(AudioManager::class.java))

    private fun show(playing: Boolean, single: Boolean = false, url: String = "") =
        dart.call(ch, "showAudioNotification", mapOf("title" to "Song A", "imageUrl" to url, "singleFlag" to single, "isPlaying" to playing))

    private fun views(): View {
        val n: Notification = notifications.getNotification(AudioplayPlugin.NOTIFICATION_ID)
        // Applies the big content view of NOTIFICATION_ID to a new FrameLayout, so each call
        // reflects the latest update.
        return n.bigContentView.apply(activity, FrameLayout(activity))
    }

    private fun icon(id: Int, v: View = views()) = shadowOf(v.findViewById<ImageView>(id).drawable).createdFromResId

    private fun press(id: Int) {
        views().findViewById<View>(id).performClick()
        Dart.idle()
    }

    private fun heard() = dart.heardOn(ch).map { it.method }

    /**
     * The cover arrives asynchronously, so this polls up to 100 times, 50 ms apart, until the
     * cover bitmap has the expected width, and returns false if it never does.
     */
    private fun cover(width: Int): Boolean {
        repeat(100) {
            if ((views().findViewById<ImageView>(R.id.songIv).drawable as? BitmapDrawable)?.bitmap?.width == width) return true
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun showsTitlePlayStateAndTheDownloadedCover() {
        val asked = mutableListOf<String>()
        // Serves generated PNGs on a free loopback port: 10 px for /a.png and 20 px for any other
        // path, recording each requested path.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            asked.add(ex.requestURI.path)
            val side = if (ex.requestURI.path == "/a.png") 10 else 20
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val base = "http://${server.address.address.hostAddress}:${server.address.port}/"
            assertEquals("showAudioNotification", show(true, url = base + "a.png").value)
            assertEquals(1, notifications.size())
            val n = notifications.getNotification(AudioplayPlugin.NOTIFICATION_ID)
            assertEquals("com.galvovex.mymusic", n.channelId)
            assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
            assertEquals("Song A", views().findViewById<TextView>(R.id.songNameTv).text)
            // isPlaying true shows the pause icon.
            assertEquals(pause, icon(R.id.playIv))
            assertTrue(cover(10))
            dart.call(ch, "refreshData", mapOf("title" to "Song B", "imageUrl" to base + "a.png"))
            // A refresh with the same image URL changes the title but causes no new request, as
            // the final list of requests shows.
            assertTrue(cover(10))
            assertEquals("Song B", views().findViewById<TextView>(R.id.songNameTv).text)
            dart.call(ch, "refreshData", mapOf("title" to "Song C", "imageUrl" to base + "b.png"))
            assertTrue(cover(20))
            // Showing a.png again after b.png downloads it anew, so three requests are made in
            // all.
            show(true, url = base + "a.png")
            assertTrue(cover(10))
            assertEquals(listOf("/a.png", "/b.png", "/a.png"), asked)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun dartCommandsSetTheIconAndCloseCancels() {
        show(false)
        assertEquals(play, icon(R.id.playIv))
        // Each command answers its own name; "play", "previous" and "next" show the pause icon,
        // and "pause" shows the play icon.
        for ((method, shown) in listOf("play" to pause, "pause" to play, "previous" to pause, "pause" to play, "next" to pause)) {
            assertEquals(method, method, dart.call(ch, method).value)
            assertEquals(method, shown, icon(R.id.playIv))
        }
        val focus = audio.lastAudioFocusRequest.listener
        dart.call(ch, "close")
        assertEquals(0, notifications.size())
        // Close abandons the same focus listener that showing the notification requested.
        assertSame(focus, audio.lastAbandonedAudioFocusListener)
        // After close, a play broadcast reaches nothing and sends nothing to Dart.
        activity.sendBroadcast(Intent(ACTION_PLAY).setPackage(activity.packageName))
        Dart.idle()
        assertEquals(listOf<String>(), heard())
    }

    @Test
    fun eachButtonReachesDart() {
        show(true)
        // Showing twice still leaves one notification with working buttons.
        show(true)
        for (id in listOf(R.id.playIv, R.id.previousIv, R.id.nextIv, R.id.closeIv)) press(id)
        // With isPlaying true the play button sends "pause", and close removes the notification.
        assertEquals(listOf("pause", "previous", "next", "close"), heard())
        assertEquals(0, notifications.size())
    }

    @Test
    fun thePlayButtonSendsTheOppositeOfTheStateAndFlipsIt() {
        show(false)
        press(R.id.playIv)
        assertEquals(pause, icon(R.id.playIv))
        press(R.id.playIv)
        assertEquals(play, icon(R.id.playIv))
        // Each press sends the opposite of the shown state and flips the icon.
        assertEquals(listOf("play", "pause"), heard())
    }

    @Test
    fun singleModeGreysTheArrowsAndOnlyToasts() {
        show(false, single = true)
        val v = views()
        assertEquals(R.drawable.note_btn_pre_white_unable, icon(R.id.previousIv, v))
        assertEquals(R.drawable.note_btn_next_white_unable, icon(R.id.nextIv, v))
        press(R.id.previousIv)
        assertEquals("没有上一首", ShadowToast.getTextOfLatestToast())
        press(R.id.nextIv)
        assertEquals("没有下一首", ShadowToast.getTextOfLatestToast())
        // In single mode the arrows only toast, nothing is sent, and the play state stays as it
        // was.
        assertEquals(listOf<String>(), heard())
        assertEquals(play, icon(R.id.playIv))
    }

    @Test
    fun audioFocusChangesReachDart() {
        dart.call(ch, "initListener")
        // initListener requests focus with a listener of its own, and removeListener abandons that
        // same listener.
        val detail = audio.lastAudioFocusRequest.listener
        dart.call(ch, "removeListener")
        assertSame(detail, audio.lastAbandonedAudioFocusListener)
        show(true)
        val player = audio.lastAudioFocusRequest.listener
        assertNotSame(detail, player)
        dart.call(ch, "initListener")
        // With the notification's listener in place, initListener does not replace it as the last
        // focus request.
        assertSame(player, audio.lastAudioFocusRequest.listener)
        // A transient loss pauses (play icon, "pause"), a gain resumes ("play"), and a full loss
        // closes the notification and abandons focus ("close").
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(play, icon(R.id.playIv))
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(pause, icon(R.id.playIv))
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals(0, notifications.size())
        assertSame(player, audio.lastAbandonedAudioFocusListener)
        assertEquals(listOf("pause", "play", "close"), heard())
    }
}
