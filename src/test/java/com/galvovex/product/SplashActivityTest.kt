/*
 * Launches SplashActivity the normal way and checks that its own engine carries all seven plugin
 * channels, each answering a simple method without needing further setup. An unknown method is
 * expected to be reported as not implemented, not as an error.
 */
package com.galvovex.product

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun launchRegistersAndAttachesTheSevenPlugins() {
        val dart = Dart.launch()
        for (channel in listOf("fz_geolocator", "ttsplugin", "audioplay_plugin")) {
            assertEquals("Android 15", dart.call(channel, "getPlatformVersion").value)
        }
        // An argument that is not a map gets an empty string, not an error.
        assertEquals("", dart.call("flutter_shortcut", "createShortcut", "not a map").value)
        assertEquals("jumpDetail", dart.call("people_daily_plugin", "jumpDetail", mapOf("detailsH5Url" to "https://example.com/")).value)
        assertEquals("", dart.call("com.fzyun.fz_jm_link_plugin", "queryLink").value)
        // attached: the video plugin answers from the activity it was handed
        assertEquals(false, dart.call("fz_video_player_manger", "isFullState").value)
        assertTrue(dart.call("ttsplugin", "noSuchMethod").notImplemented)
    }
}
