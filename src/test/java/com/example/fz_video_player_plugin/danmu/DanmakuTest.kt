/*
 * Checks danmaku in the video player views: lists sent from Dart, one-off comments, cycling,
 * carrying over into full screen and back, the built-in comments of DanmakuLayout, and
 * Bilibili-style XML parsing. The top-level helpers are shared with LiveViewTest in the same
 * package. Dart.view() registers a 60 s media entry and creates a view whose playerType defaults
 * to its id. Dart.on() sends a method on that view's channel, and danmaku() reads the texts the
 * DanmakuView currently shows. Tests idle past the built-in comments before sending their own, and
 * timings are checked by idling fixed milliseconds between reads.
 */
package com.example.fz_video_player_plugin.danmu

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.NormalVideoPlayer
import com.galvovex.product.Dart
import com.shuyu.gsyvideoplayer.GSYVideoManager
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

const val URL = "http://v/a.mp4"

/** Creates view [id] as Dart does, playerType [id] unless given; returns the player. */
fun Dart.view(id: Int, vararg params: Pair<String, Any?>): View {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), ShadowMediaPlayer.MediaInfo(60000, 0))
    // Pairs in params come after the defaults in mapOf, so a given "playerType" or "url" overrides
    // them.
    val args = mapOf("playerType" to id, "url" to URL, *params)
    call("flutter/platform_views", "create", mapOf("id" to id, "viewType" to "plugins/fz_video_player", "params" to args))
    return controller.get().findViewById(id)
}

fun Dart.on(id: Int, method: String, args: Any? = null) = call("plugins/fz_video_player_$id", method, args)

/** The frame of a full-screen copy, or the last view added. */
fun Activity.top(): View = findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

fun View.danmaku() = findViewById<DanmakuView>(R.id.danmakuView).visibleDanmakus.map { it.text.toString() }

/**
 * Releases all players and removes every custom manager (over a copy of the keys), since both are
 * kept for the whole process.
 */
fun cleanUp() {
    GSYVideoManager.instance().releaseAll()
    CustomManager.instance().keys.toList().forEach(CustomManager::removeManager)
}

@RunWith(RobolectricTestRunner::class)
class DanmakuTest {
    @After
    fun tearDown() = cleanUp()

    @Test
    fun setDanmakusAddDanmakuAndSwitchInVideoAndLiveViews() {
        val dart = Dart.launch()
        // Ids 1 and 3 run the same checks in a video view and in a live view.
        for (id in listOf(1, 3)) {
            val player = dart.view(id, "danmakuEnable" to true)
            Dart.idle(8000) // comments.xml is over
            dart.on(id, "setDanmakus", listOf("a", "b", "c"))
            Dart.idle(350)
            assertEquals(listOf("a"), player.danmaku())
            // By 350 ms only "a" is shown, and "b" appears by 1050 ms, so the list is released one
            // item at a time rather than all at once.
            Dart.idle(700)
            assertEquals(listOf("a", "b"), player.danmaku())
            dart.on(id, "addDanmaku", "me")
            Dart.idle(800)
            val shown = player.findViewById<DanmakuView>(R.id.danmakuView).visibleDanmakus
            assertEquals(listOf("a", "b", "c", "me"), shown.map { it.text.toString() })
            // Items from setDanmakus are white, while the one sent by addDanmaku is green.
            assertEquals(listOf(Color.WHITE, Color.WHITE, Color.WHITE, Color.GREEN), shown.map { it.textColor })
            val switch = player.findViewById<View>(R.id.danmakuSwitch)
            switch.performClick()
            // The switch hides all danmaku, and a second click shows the same four again.
            assertEquals(listOf<String>(), player.danmaku())
            switch.performClick()
            assertEquals(4, player.danmaku().size)
        }
    }

    @Test
    fun cycleAndReplaySendTheListAgainAndDisabledHidesDanmaku() {
        val dart = Dart.launch()
        for (id in listOf(1, 3)) {
            val player = dart.view(id, "danmakuEnable" to true, "isDanmakuCycle" to true)
            Dart.idle(8000)
            dart.on(id, "setDanmakus", listOf("x"))
            Dart.idle(3000)
            assertEquals(listOf("x"), player.danmaku())
            // With isDanmakuCycle the list is sent again once its last item has gone, so one "x"
            // is shown again.
            Dart.idle(400) // the first x has gone, the list came again
            assertEquals(listOf("x"), player.danmaku())
            dart.on(id, "replay")
            Dart.idle(200)
            // Replay sends the list again on top of the "x" still shown, giving two.
            assertEquals(listOf("x", "x"), player.danmaku())
            dart.on(id, "fullScreen")
            val full = dart.controller.get().top()
            Dart.idle(9000) // comments.xml and the first x are over in full screen, x came again
            assertEquals(listOf("x"), full.danmaku())
            dart.on(id, "exitFullScreen")
        }
        // Id 5 forces playerType 1 without danmakuEnable, so both the danmaku view and its switch
        // are GONE.
        val off = dart.view(5, "playerType" to 1)
        for (view in listOf(R.id.danmakuView, R.id.danmakuSwitch)) assertEquals(View.GONE, off.findViewById<View>(view).visibility)
    }

    @Test
    fun unshownDanmakuCarryIntoFullScreenAndBack() {
        val dart = Dart.launch()
        for (id in listOf(1, 3)) {
            val player = dart.view(id, "danmakuEnable" to true)
            Dart.idle(8000)
            dart.on(id, "setDanmakus", (1..8).map { "d$it" })
            Dart.idle(1050)
            dart.on(id, "fullScreen")
            val full = dart.controller.get().top()
            // Items the small player had not shown yet are carried into full screen, so the copy
            // starts from d4.
            Dart.idle(950) // d1-d3 were shown in the small player
            assertEquals(listOf("d4"), full.danmaku().filter { it[0] in "de" })
            dart.on(id, "setDanmakus", listOf("e1", "e2", "e3", "e4"))
            Dart.idle(100)
            // A new list sent in full screen is queued behind the carried items, so e1 follows d4.
            assertEquals(listOf("d4", "e1"), full.danmaku().filter { it[0] in "de" })
            dart.on(id, "exitFullScreen")
            Dart.idle(2150) // e2-e4 go on 700 ms after the way back
            assertTrue(player.danmaku().contains("e4"))
        }
    }

    @Test
    fun danmakuLayoutShowsTheComments() {
        val activity = Dart.launch().controller.get()
        // Runs the same check on a plain View and on a NormalVideoPlayer as the video, with
        // danmaku enabled.
        for (video in listOf(View(activity), NormalVideoPlayer(activity))) {
            val layout = DanmakuLayout(activity, video, true)
            activity.findViewById<ViewGroup>(android.R.id.content).addView(layout)
            Dart.idle(2500)
            assertEquals(listOf("欢迎观看", "前排", "弹幕来了"), layout.danmaku())
        }
        // With the flag false the layout hides its DanmakuView.
        assertEquals(View.GONE, DanmakuLayout(activity, View(activity), false).findViewById<View>(R.id.danmakuView).visibility)
    }

    @Test
    fun biliXmlGivesTimeTypeSizeColourAndText() {
        // Each p attribute starts with time in seconds, type, text size and colour as a decimal
        // RGB value; for example 1.5 becomes 1500 ms, and 16711680 (0xFF0000) comes out as the
        // opaque Color.RED.
        val xml = """<i><chatid>1</chatid><d p="1.5,1,25,16711680,0,0,0,0">红</d><d p="0.25,5,18,255">top</d><d p="2,4,30,65280">b &amp; c</d></i>"""
        val parsed = DanmakuParserFactory.createParser(xml.byteInputStream()).parse()
            .map { listOf(it.time, it.type, it.textSize, it.textColor, it.text.toString()) }
        assertEquals(listOf(
            listOf(1500L, 1, 25f, Color.RED, "红"), listOf(250L, 5, 18f, Color.BLUE, "top"),
            listOf(2000L, 4, 30f, Color.GREEN, "b & c")), parsed)
        // A null stream gives a parser that yields no danmaku.
        assertEquals(0, DanmakuParserFactory.createParser(null).parse().count())
    }
}
