/*
 * Maps the integer player type from creation arguments to an enum value; for example 3 gives LIVE,
 * while any unmapped number gives VIDEO.
 */
package com.example.fz_video_player_plugin

enum class FzPlayerType {
    NORMAL,
    VIDEO,
    LIST_VIDEO,
    LIVE,
    LIVE_PLAYBACK,
    FULLSCREEN_VIDEO,
    ;

    companion object {
        fun getFzPlayerType(value: Int): FzPlayerType {
            return when (value) {
                0 -> NORMAL
                1 -> VIDEO
                2 -> LIST_VIDEO
                3 -> LIVE
                4 -> LIVE_PLAYBACK
                5 -> FULLSCREEN_VIDEO
                else -> VIDEO
            }
        }
    }
}
