/*
 * Callback interface with one method, which takes no arguments and returns nothing.
 */
package com.example.fz_video_player_plugin.player

interface OnCloseTapListener {
    fun onCloseTap()
}
