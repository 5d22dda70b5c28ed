/*
 * Video player view built on StandardGSYVideoPlayer that swaps in CustomRenderView for rendering
 * and routes playback, fullscreen exit and release through a CustomManager instance chosen by a
 * per-player key. That key joins CustomManager.TAG with the play position and the play tag, so
 * both fields should be set before any manager call, or players can end up sharing one manager.
 * The init block silences ijk player logging for every instance.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.text.TextUtils

import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.custom.CustomRenderView
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class NormalVideoPlayer : StandardGSYVideoPlayer {
    init {
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
    }

    /**
     * scaleMode: 尺寸  0..3 对应 GSYVideoType 的显示类型 0、1、4、-4
     */
    fun setScaleMode(scaleMode: Int) {
        // Only 0 to 3 map to a show type; any other value leaves the current GSYVideoType setting
        // unchanged, and the setting is made on GSYVideoType itself, not on this player instance.
        when (scaleMode) {
            
            0 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)

            1 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9)

            2 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)

            3 -> GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL)
        }
    }

    constructor(context: Context) : super(context)

    override fun init(context: Context) {
        super.init(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.nomal_video_layout_standard
    }

    //重载这个函数，使用自定义的渲染层
    override fun addTextureView() {
        mTextureView = CustomRenderView()
        mTextureView!!.addView(
            context, mTextureViewContainer, mRotate, this,
            this,
            mEffectFilter, mMatrixGL, mRenderer, mMode
        )
    }

    //重载这个函数，不使用系统默认的播放器，而是使用自定义的播放器
    override fun getGSYVideoManager(): GSYVideoViewBridge {
        // Binds the application context, not the view's own context, to the manager for this key
        // before that same manager is returned.
        CustomManager.getCustomManager(getKey()).initContext(context.applicationContext)
        return CustomManager.getCustomManager(getKey())
    }

    override fun backFromFull(context: Context): Boolean {
        return CustomManager.backFromWindowFull(context, getKey())
    }

    override fun releaseVideos() {
        CustomManager.releaseAllVideos(getKey())
    }

    override fun getFullId(): Int {
        return CustomManager.FULLSCREEN_ID
    }

    fun getKey(): String {
        if (mPlayPosition == -22) {
            Debuger.printfError(javaClass.getSimpleName() + " used getKey() ******* PlayPosition never set. ********")
        }
        if (TextUtils.isEmpty(mPlayTag)) {
            Debuger.printfError(javaClass.getSimpleName() + " used getKey() ******* PlayTag never set. ********")
        }
        // Example: position 3 with tag "list" gives TAG + "3list"; the two checks above only log
        // an error and never stop the key from being built.
        return CustomManager.TAG + mPlayPosition + mPlayTag
    }
}
