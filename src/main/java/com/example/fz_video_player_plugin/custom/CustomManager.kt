package com.example.fz_video_player_plugin.custom

import android.content.Context

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager

/**
 * A player manager per player key (TAG + play position + play tag), so that the live and normal
 * players each play on a media player of their own instead of the shared GSYVideoManager.
 */
class CustomManager : GSYVideoBaseManager() {

    /** The MediaPlayer behind the base manager needs no context, so nothing is kept. */
    fun initContext(context: Context) {
    }

    companion object {
        const val TAG = "CustomManager"

        /**
         * Id of the frame that holds a full-screen copy of a player that uses a CustomManager, apart
         * from GSYVideoManager.FULLSCREEN_ID and, like it, from resource and generated view ids.
         */
        const val FULLSCREEN_ID = 0x7e0f0002

        private val managers = HashMap<String, CustomManager>()

        /**
         * The same key yields the same manager until removeManager drops it.
         */
        fun getCustomManager(key: String): CustomManager = managers.getOrPut(key) { CustomManager() }

        fun instance(): Map<String, CustomManager> = managers

        fun removeManager(key: String) {
            managers.remove(key)
        }

        fun releaseAllVideos(key: String) {
            // Releases the key's players but keeps the manager in the map. An unknown key does
            // nothing.
            managers[key]?.releaseAll()
        }

        /** Takes away the full-screen copy of the player of this key; true if one was shown. */
        fun backFromWindowFull(context: Context?, key: String): Boolean =
            managers[key]?.quitFullscreen(context, FULLSCREEN_ID) ?: false

        // The loops run over copies, as a player asked to pause or resume may look its manager up
        // again.
        fun onPauseAll() {
            managers.values.toList().forEach { it.listener()?.onVideoPause() }
        }

        fun onResumeAll() {
            managers.values.toList().forEach { it.listener()?.onVideoResume() }
        }

        /**
         * This loop runs over the map itself, not a copy, so stop must not add or remove managers.
         */
        fun stopAll() {
            managers.values.forEach { it.stop() }
        }
    }
}
