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
        for (channel in listOf("flutter_shortcut", "people_daily_plugin", "com.fzyun.fz_jm_link_plugin", "ttsplugin")) {
            assertTrue(channel, dart.call(channel, "noSuchMethod").notImplemented)
        }
        // attached: the video plugin answers from the activity it was handed
        assertEquals(false, dart.call("fz_video_player_manger", "isFullState").value)
    }
}
