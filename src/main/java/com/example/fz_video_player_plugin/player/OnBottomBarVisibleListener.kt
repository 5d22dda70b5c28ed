/*
 * Callback interface with one method taking a Boolean for the visibility it reports.
 */
package com.example.fz_video_player_plugin.player

interface OnBottomBarVisibleListener {
    fun onVisible(visible: Boolean)
}
