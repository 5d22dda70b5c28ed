/*
 * Drives the video player plugin through the platform-view and method-channel calls a Flutter side
 * would make, under Robolectric, with ShadowMediaPlayer supplying the media durations. Each test
 * registers fake media with media() and creates a view with view(). It then steers the view
 * through call() and checks player state, manager state, dialog items or the events the plugin
 * sent back on the view's channel. GSYVideoManager and CustomManager hold state for the whole
 * process, so clean() runs after every test to release the players and reset the shared mute flag,
 * the custom managers and the show type.
 */
package com.example.fz_video_player_plugin

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.FullScreenVideoPlayer
import com.example.fz_video_player_plugin.player.NormalVideoPlayer
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.example.fz_video_player_plugin.player.playSpeed
import com.galvovex.product.Dart
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer.CURRENT_STATE_NORMAL
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer.CURRENT_STATE_PAUSE
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer.CURRENT_STATE_PLAYING
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoViewTest {
    /**
     * Dart.launch() happens at construction, so each test method gets its own launched instance;
     * activity is the controller's activity that hosts the created platform views.
     */
    private val dart = Dart.launch()
    private val activity = dart.controller.get()
    private val manager = GSYVideoManager.instance()

    @After
    fun clean() {
        // Releases every player the test left behind, so the next test starts with no current
        // listener on the shared manager.
        manager.releaseAll()
        manager.isNeedMute = false
        // Takes a copy of the keys with toList() before removing, so the key set is not changed
        // while it is being iterated.
        CustomManager.instance().keys.toList().forEach { CustomManager.removeManager(it) }
        // The show type is a static global that scaleMode can change, so it is put back to 0 for
        // later tests.
        GSYVideoType.setShowType(0)
    }

    /**
     * Registers a duration of ms and a preparation delay of 0 for url with ShadowMediaPlayer. URLs
     * that were never registered, such as none.mp4, are expected to end in an "error" event.
     */
    private fun media(url: String, ms: Int) = ShadowMediaPlayer.MediaInfo(ms, 0).also { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), it) }

    private fun ch(id: Int) = "plugins/fz_video_player_$id"

    /**
     * Listens on the view's channel before sending "create", so events fired while the view is
     * built and starts playing are already recorded. The platform-view id doubles as the Android
     * view id, which is why findViewById(id) returns the player.
     */
    private fun view(id: Int, vararg params: Pair<String, Any?>): GSYVideoPlayer {
        dart.listen(ch(id)).call("flutter/platform_views", "create", mapOf("id" to id, "viewType" to "plugins/fz_video_player", "params" to mapOf(*params)))
        return activity.findViewById(id)
    }

    private fun dispose(id: Int) = dart.call("flutter/platform_views", "dispose", mapOf("id" to id))
    private fun call(id: Int, method: String, args: Any? = null) = dart.call(ch(id), method, args).value
    /**
     * Formats each event as "method args", trimmed when there are no args, for example
     * "controlViewAppeared true" or "playing". It then clears every recorded call, so the next
     * events() sees only what came afterwards.
     */
    private fun events(id: Int) = dart.heardOn(ch(id)).map { "${it.method} ${it.arguments ?: ""}".trim() }.also { dart.heard.clear() }
    private fun fullState() = dart.call("fz_video_player_manger", "isFullState").value
    /**
     * Reads the rows of the most recent dialog, whose content holds a ViewGroup list; the rows are
     * taken from child 1 onwards, so child 0 is skipped.
     */
    private fun items() = (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
        .let { list -> (1 until list.childCount).map { list.getChildAt(it) as TextView } }
    /**
     * Clicks the first row whose text equals label and idles so the choice is applied before the
     * test goes on; it throws if no row matches.
     */
    private fun pick(label: String) = items().first { it.text == label }.performClick().also { Dart.idle() }
    /**
     * Returns the resource id the ImageView's drawable was created from, so icons can be compared
     * against R.mipmap ids.
     */
    private fun icon(v: View) = shadowOf((v as ImageView).drawable).createdFromResId

    @Test
    fun factoryViewPlaysOnFirstGetViewAndDisposeReleasesIt() {
        media(A, 10000)
        val p = view(1, "playerType" to 1, "url" to A)
        assertEquals(CURRENT_STATE_PLAYING, p.currentState)
        call(1, "pause")
        assertEquals(CURRENT_STATE_PAUSE, p.currentState)
        dispose(1)
        // After dispose the view is removed from the activity, reset to the normal state, and the
        // shared manager no longer holds it as listener.
        assertNull(activity.findViewById(1))
        assertEquals(CURRENT_STATE_NORMAL, p.currentState)
        assertNull(manager.listener())
    }

    @Test
    fun playerTypeMapsToTheViewKindAndAnythingElseToVideo() {
        assertEquals(listOf(FzPlayerType.LIVE, FzPlayerType.LIVE_PLAYBACK, FzPlayerType.VIDEO), listOf(3, 4, 6).map(FzPlayerType::getFzPlayerType))
        media(A, 10000)
        // The cases cover the three dedicated kinds plus the fallbacks: -1 is an unknown number
        // and "0" is a String rather than an Int, and both produce a plain VideoPlayer. Each case
        // uses its own id so the views do not collide.
        val kinds = listOf(0 to NormalVideoPlayer::class, 2 to VideoPlayer::class, 5 to FullScreenVideoPlayer::class, -1 to VideoPlayer::class, "0" to VideoPlayer::class)
        kinds.forEachIndexed { i, (type, kind) -> assertEquals(kind, view(i + 1, "playerType" to type, "url" to A)::class) }
    }

    @Test
    fun videoViewControlsAndEvents() {
        // A has a 100 ms buffer underrun at 2500 ms, which shows up as the "buffered" event after
        // play resumes; B lasts 1000 ms so that it ends within the later 1500 ms idle.
        media(A, 10000).scheduleBufferUnderrunAtOffset(2500, 100)
        media(B, 1000)
        view(1, "url" to A)
        Dart.idle(2000)
        call(1, "pause")
        Dart.idle(1000)
        // Plays 2000 ms, then pauses before idling 1000 ms, so the position stays at 2 s and
        // getProgress answers whole seconds.
        assertEquals(2, call(1, "getProgress"))
        call(1, "play")
        call(1, "stop")
        call(1, "resume")
        Dart.idle(1000)
        assertEquals(listOf(true, true, true), listOf("tap", "doubleTap", "doubleTap").map { call(1, it) })
        // The order follows the calls: start, pause, play, stop, resume, the buffering at 2.5 s,
        // then tap hides the controls and each doubleTap toggles pause and play.
        assertEquals(listOf("controlViewAppeared true", "playing", "pause", "playing", "pause", "playing", "buffered",
            "controlViewAppeared false", "controlViewAppeared true", "pause", "playing"), events(1))
        assertEquals(true, call(1, "switchUrl", B))
        Dart.idle(1500)
        assertEquals(true, call(1, "replay"))
        call(1, "switchUrl", "http://v/none.mp4")
        // Control visibility events are filtered out: B plays and ends ("playDidEnd"), replay
        // plays it again, and the unregistered URL gives "error".
        assertEquals(listOf("playing", "playDidEnd", "playing", "error"), events(1).filter { !it.startsWith("control") })
        assertEquals(true, call(1, "mute"))
        assertTrue(manager.isNeedMute)
    }

    @Test
    fun fullScreenAndBackCarryThePlayStateOver() {
        media(A, 10000)
        val p = view(1, "url" to A)
        Dart.idle(2000)
        assertEquals(true, call(1, "fullScreen"))
        // Full screen puts a separate player copy in front; it takes over the playing state, and
        // later commands on channel 1 go to it.
        val full = p.currentPlayer
        assertNotSame(p, full)
        assertEquals(CURRENT_STATE_PLAYING, full.currentState)
        call(1, "pause")
        Dart.idle(1000)
        assertEquals(true, call(1, "exitFullScreen"))
        assertSame(p, p.currentPlayer)
        assertEquals(CURRENT_STATE_PAUSE, p.currentState)
        // The 2 s reached before pausing in full screen is carried back to the small player. One
        // more second of play then gives 3, while a second exitFullScreen answers false because
        // full screen is no longer active.
        assertEquals(2, call(1, "getProgress"))
        assertEquals(false, call(1, "exitFullScreen"))
        call(1, "play")
        Dart.idle(1000)
        assertEquals(3, call(1, "getProgress"))
        assertEquals(listOf("controlViewAppeared true", "playing", "enterFullScreen", "pause", "exitFullScreen", "controlViewAppeared false"), events(1).take(6))
    }

    @Test
    fun resolutionAndSpeedArePickedInTheDialogsAndKeptOnTheWayBack() {
        media(SD, 8000)
        media(HD, 20000)
        // HD is flagged isDefault, so it is the one loaded (duration 20000) even though SD is
        // listed first; the small player keeps the resolution button GONE, and it only shows in
        // full screen.
        val p = view(1, "speedEnable" to true, "resolutionUrls" to listOf(mapOf("url" to SD, "resolution" to "SD"), mapOf("url" to HD, "resolution" to "HD", "isDefault" to true)))
        assertEquals(20000L, manager.duration)
        assertEquals(View.GONE, p.findViewById<View>(R.id.resolution).visibility)
        Dart.idle(3000)
        call(1, "fullScreen")
        val resolution = p.currentPlayer.findViewById<TextView>(R.id.resolution)
        val speed = p.currentPlayer.findViewById<TextView>(R.id.speed)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(resolution.visibility, speed.visibility))
        assertEquals("HD", resolution.text)
        resolution.performClick()
        // Picking the resolution already playing only shows a toast and reloads nothing.
        pick("HD")
        assertEquals("已经是 HD", ShadowToast.getTextOfLatestToast())
        resolution.performClick()
        pick("SD")
        Dart.idle(500)
        assertEquals("SD", resolution.text)
        assertEquals(8000L, manager.duration)
        // After switching to SD the duration becomes 8000, and the position of 3 s reached on HD
        // is kept.
        assertEquals(3, call(1, "getProgress"))
        speed.performClick()
        pick("1.5X")
        assertEquals("1.5X", speed.text)
        call(1, "exitFullScreen")
        call(1, "replay")
        Dart.idle()
        assertEquals(8000L, manager.duration)
        p.findViewById<View>(R.id.speed).performClick()
        // The speed chosen in full screen survives exitFullScreen and replay; the row drawn in
        // 0xffff5722 is taken as the current choice in the small player's dialog.
        assertEquals("1.5X", items().single { it.currentTextColor == 0xffff5722.toInt() }.text)
    }

    @Test
    fun speedLabelsAreListedParsedAndShown() {
        media(A, 10000)
        val speed = view(1, "url" to A, "speedEnable" to true).findViewById<TextView>(R.id.speed)
        speed.performClick()
        val labels = items().map { it.text.toString() }
        assertEquals(playSpeed.toList(), labels)
        // Every label must equal its number parsed as a Double plus "X", so labels are written as
        // a Double prints, for example "1.0X" and "0.75X", never "1X".
        assertTrue(labels.all { "${it.dropLast(1).toDouble()}X" == it })
        assertEquals("1.0X", items().single { it.currentTextColor == 0xffff5722.toInt() }.text)
        pick("1.0X")
        // Picking the current speed only toasts; going back to 1.0X later restores the button's
        // plain label instead of showing "1.0X".
        assertEquals("已经是 1.0X 倍速", ShadowToast.getTextOfLatestToast())
        speed.performClick()
        pick("0.75X")
        assertEquals("0.75X", speed.text)
        speed.performClick()
        pick("1.0X")
        assertEquals("倍速", speed.text)
    }

    @Test
    fun resolutionUrlsWinOverUrlAndDefaultToTheFirst() {
        media(A, 10000)
        media(SD, 8000)
        media(HD, 20000)
        // Both url and filePath point at A, yet the first resolution entry is loaded (8000 ms),
        // because no entry is marked default.
        view(1, "url" to A, "filePath" to A, "resolutionUrls" to listOf(mapOf("url" to SD, "resolution" to "SD"), mapOf("url" to HD, "resolution" to "HD")))
        assertEquals(8000L, manager.duration)
        call(1, "fullScreen")
        assertEquals("SD", activity.findViewById<GSYVideoPlayer>(1).currentPlayer.findViewById<TextView>(R.id.resolution).text)
        // An empty resolutionUrls list falls back to url, so view 2 plays A and the duration goes
        // back to 10000.
        assertEquals(CURRENT_STATE_PLAYING, view(2, "url" to A, "resolutionUrls" to listOf<Any>()).currentState)
        assertEquals(10000L, manager.duration)
    }

    @Test
    fun filePathComesBeforeUrl() {
        media(A, 10000)
        var id = 0
        // Checks types 1, 0 and 5 both ways: a filePath wins over an unplayable url, and an empty
        // filePath falls back to url; ++id gives each view its own id.
        for (type in listOf(1, 0, 5)) {
            assertEquals(CURRENT_STATE_PLAYING, view(++id, "playerType" to type, "filePath" to A, "url" to "http://v/none.mp4").currentState)
            assertEquals(CURRENT_STATE_PLAYING, view(++id, "playerType" to type, "filePath" to "", "url" to A).currentState)
        }
    }

    @Test
    fun muteIsKeptInSharedPreferencesAcrossPlayers() {
        media(A, 10000)
        val sp = activity.getSharedPreferences("videoPlayer", Context.MODE_PRIVATE)
        val first = view(1, "url" to A).findViewById<View>(R.id.mute)
        first.performClick()
        assertEquals(R.mipmap.mute, icon(first))
        // The mute toggle is stored under "isNeedMute" in the "videoPlayer" preferences.
        assertTrue(sp.getBoolean("isNeedMute", false))
        dispose(1)
        // Clears the in-memory flag, so the next assertion can only pass if the new full-screen
        // player reads the stored value back.
        manager.isNeedMute = false
        val mute = view(2, "playerType" to 5, "url" to A).findViewById<View>(R.id.mute)
        assertTrue(manager.isNeedMute)
        assertEquals(R.mipmap.mute, icon(mute))
        mute.performClick()
        assertFalse(sp.getBoolean("isNeedMute", true))
        assertFalse(manager.isNeedMute)
        // After unmuting, a newly created view starts with the unmute icon.
        assertEquals(R.mipmap.unmute, icon(view(3, "url" to A).findViewById(R.id.mute)))
    }

    @Test
    fun normalViewScalesAndAnswersItsControls() {
        media(A, 10000)
        val p = view(1, "playerType" to 0, "url" to A, "scaleMode" to 1) as NormalVideoPlayer
        Dart.idle(1000)
        val surface = p.findViewById<ViewGroup>(R.id.surface_container).getChildAt(0)
        // scaleMode 1 sizes the surface to 16:9, so the height is width*9/16; for example a width
        // of 320 gives 180.
        assertEquals(surface.width * 9 / 16, surface.height)
        call(1, "pause")
        assertEquals(CURRENT_STATE_PAUSE, p.currentState)
        call(1, "play")
        assertEquals(CURRENT_STATE_PLAYING, p.currentState)
        assertEquals(true, call(1, "fullScreen"))
        assertNotNull(activity.findViewById(CustomManager.FULLSCREEN_ID))
        assertEquals(true, call(1, "exitFullScreen"))
        assertNull(activity.findViewById(CustomManager.FULLSCREEN_ID))
        call(1, "mute")
        // The normal player mutes its own CustomManager, found by the player's key, and leaves the
        // shared manager unmuted.
        assertTrue(CustomManager.getCustomManager(p.getKey()).isNeedMute)
        assertFalse(manager.isNeedMute)
        dispose(1)
        // Disposing the only normal view removes its custom manager, so none are left.
        assertTrue(CustomManager.instance().isEmpty())
    }

    @Test
    fun fullScreenViewColoursItsBarAndAnswersSmallPauseAndClose() {
        media(A, 10000)
        val p = view(1, "playerType" to 5, "url" to A, "primaryColor" to "2962ff")
        val bar = (p.findViewById<SeekBar>(R.id.progress).progressDrawable as LayerDrawable).getDrawable(1) as ClipDrawable
        // "2962ff" has no alpha and ends up as the opaque 0xff2962ff on layer 1 (the clip layer)
        // of the seek bar's progress drawable.
        assertEquals(0xff2962ff.toInt(), (bar.drawable as GradientDrawable).color!!.defaultColor)
        val small = p.findViewById<View>(R.id.small_pause)
        assertEquals(R.mipmap.small_pause, icon(small))
        small.performClick()
        assertEquals(CURRENT_STATE_PAUSE, p.currentState)
        assertEquals(R.mipmap.small_play, icon(small))
        small.performClick()
        assertEquals(CURRENT_STATE_PLAYING, p.currentState)
        p.findViewById<View>(R.id.small_close).performClick()
        // The close button sends "close" to Dart after the initial "playing".
        assertEquals(listOf("playing", "close"), events(1))
    }

    @Test
    fun managerAnswersFullStateAndActivityPauseAndResumeReachThePlayers() {
        media(A, 10000)
        view(1, "url" to A)
        val normal = view(2, "playerType" to 0, "url" to A) as NormalVideoPlayer
        val custom = CustomManager.getCustomManager(normal.getKey())
        // Full state is asked on the shared manager channel, not on a view channel.
        assertEquals(false, fullState())
        dart.controller.pause()
        // Pausing and resuming the activity reaches both the shared manager and the normal view's
        // custom manager.
        assertFalse(manager.isPlaying || custom.isPlaying)
        dart.controller.resume()
        assertTrue(manager.isPlaying && custom.isPlaying)
        call(1, "fullScreen")
        assertEquals(true, fullState())
    }

    private companion object {
        const val A = "http://v/a.mp4"
        const val B = "http://v/b.mp4"
        const val SD = "http://v/sd.mp4"
        const val HD = "http://v/hd.mp4"
    }
}
