/*
 * Checks the live (type 3) and live-playback (type 4) views: the live state text in full screen,
 * which time controls are shown, switchUrl and mute, and whether horizontal drags seek. Views come
 * from the shared Dart.view() helper with a 60 s media entry, and each test runs the same steps
 * for both types in a loop. cleanUp() after each test releases the players and custom managers.
 */
package com.example.fz_video_player_plugin.danmu

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.LivingVideoPlayer
import com.galvovex.product.Dart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveViewTest {
    @After
    fun tearDown() = cleanUp()

    /**
     * Reads the visibility of the seek bar and the current and total time texts, in that order.
     */
    private fun View.timeShown() = listOf(R.id.progress, R.id.current, R.id.total).map { findViewById<View>(it).visibility }

    @Test
    fun liveStateTextShowsInFullScreenAndLiveTimeIsHidden() {
        val dart = Dart.launch()
        val activity = dart.controller.get()
        for (id in listOf(3, 4)) {
            val player = dart.view(id, "primaryColor" to "ff3366")
            dart.on(id, "updateLiveStateText", "On air")
            // A null text does not clear "On air", which is still expected after full screen.
            dart.on(id, "updateLiveStateText", null)
            // Live (3) keeps the three time controls INVISIBLE, and live playback (4) shows them.
            val shown = List(3) { if (id == 3) View.INVISIBLE else View.VISIBLE }
            assertEquals(shown, player.timeShown())
            dart.on(id, "fullScreen")
            val full = activity.top()
            assertEquals(shown, full.timeShown())
            val status = full.findViewById<TextView>(R.id.tvLiveStatus)
            assertEquals(View.VISIBLE, status.visibility)
            assertEquals("On air", status.text.toString())
            // The status text carries a left compound drawable next to it.
            assertNotNull(status.compoundDrawables[0])
            assertEquals(true, dart.on(id, "exitFullScreen").value)
            assertNull(activity.findViewById(CustomManager.FULLSCREEN_ID))
            // The status label is shown only in full screen; back in the small player it is GONE.
            assertEquals(View.GONE, player.findViewById<View>(R.id.tvLiveStatus).visibility)
        }
    }

    @Test
    fun switchUrlAnswersAndMuteReachesTheLivePlayer() {
        val dart = Dart.launch()
        for (id in listOf(3, 4)) {
            val key = (dart.view(id) as LivingVideoPlayer).key
            assertEquals(true, dart.on(id, "switchUrl", URL).value)
            dart.on(id, "mute")
            // Mute is applied to the CustomManager under the player's own key.
            assertTrue(CustomManager.getCustomManager(key).isNeedMute)
            // Reset so that the next type in the loop starts unmuted.
            CustomManager.getCustomManager(key).isNeedMute = false
        }
    }

    @Test
    fun horizontalDragSeeksOnlyWhenNotLive() {
        val dart = Dart.launch()
        for (id in listOf(3, 4)) {
            val surface = dart.view(id).findViewById<View>(R.id.surface_container)
            Dart.idle(1000)
            for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 300f)) {
                // Drags across the surface from x 10 to 300 at a constant y of 100.
                surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
            }
            Dart.idle()
            val seconds = dart.on(id, "getProgress").value as Int
            // The live view ignores the drag and stays at 1 s after idling 1000 ms, while the
            // playback view seeks past 30 s of its 60 s.
            assertTrue("$id: $seconds", if (id == 3) seconds == 1 else seconds > 30)
        }
    }
}
