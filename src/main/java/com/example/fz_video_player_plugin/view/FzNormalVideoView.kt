/*
 * Hosts an on-demand video player as a Flutter platform view and links it to Dart over a
 * MethodChannel. The init block builds a NormalVideoPlayer, applies an integer scaleMode from the
 * creation arguments and calls initVideo. initVideo reads the source path, configures GSY options
 * with playback callbacks that send events to Dart, and installs the command handler. The first
 * getView call starts playback, and dispose stops and releases the player and removes its
 * CustomManager entry. isPause, set by stop clicks and pause commands, decides whether play
 * resumes or calls startPlayLogic.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.NormalVideoPlayer
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FzNormalVideoView(
    private val id: Int,
    private val viewArgs: Any,
    private val channel: MethodChannel,
    private val activity: Activity
): PlatformView , DefaultLifecycleObserver,OnBottomBarVisibleListener {

    private val mVideo: NormalVideoPlayer
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    /**
     * Limits the startPlayLogic call in getView to the first request for the view.
     */
    private var hasCreate = false

    private var isPlay = false
    private var isPause = false


    override fun getView(): View {
        if(!hasCreate){
            mVideo.startPlayLogic()
            hasCreate = true
        }
        return mVideo
    }

    /**
     * Same teardown order as the live view: stop through CustomManager, release, then remove this
     * player's manager by key. Any Exception from these steps is caught and ignored.
     */
    override fun dispose() {
        try {
            CustomManager.stopAll()
            mVideo.release()
            CustomManager.removeManager(mVideo.getKey())
        } catch (e: Exception) {
        }
    }


    /**
     * Called from init after mVideo exists, since the options are applied to it through
     * build(mVideo).
     */
    private fun initVideo(cover: String) {

        var videoPath = ""
        if(viewArgs is Map<*,*>){
            // filePath takes priority; a missing or empty one falls back to url, and a missing url
            // becomes the text "null". If viewArgs is not a Map, the path stays empty.
            videoPath = if (viewArgs["filePath"] != null) {
                viewArgs["filePath"].toString()
            } else {
                ""
            }
            if (videoPath.isEmpty()) {
                videoPath = viewArgs["url"].toString()
            }
        }

        mVideo.id = id
        mVideoOptions = GSYVideoOptionBuilder()
        //构建
        mVideoOptions.setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(true)
            .setAutoFullWithSize(false)
            .setNeedLockFull(true)
            .setShowFullAnimation(false)
            .setUrl(videoPath)
            .setCacheWithPlay(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    isPlay = true
                    isPause = false
                }

                override fun onAutoComplete(url: String?, vararg objects: Any) {
                    super.onAutoComplete(url, *objects)
                    channel.invokeMethod("playDidEnd", null)
                }


                override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                    super.onClickStartIcon(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickResume(url: String?, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    isPlay = true
                    isPause = false
                    channel.invokeMethod("playing", null)
                }

                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickResumeFullscreen(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                    super.onClickStartThumb(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                // Only updates the flags, so a later play command resumes from the pause instead
                // of calling startPlayLogic.
                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)
                    isPlay = false
                    isPause = true
                }

            }).build(mVideo)
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "replay"->{
                    mVideo.startPlayLogic()
                    result.success(true)
                }

                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true)
                }

                "exitFullScreen" -> {
                    val success = CustomManager.backFromWindowFull(activity, mVideo.getKey())
                    result.success(success)
                }

                "mute" -> {
                    // Mutes through the manager registered under this player's key.
                    CustomManager.getCustomManager(mVideo.getKey()).isNeedMute = true
                    result.success(true)
                }

                "resume"->{
                    // Resumes without reading or clearing isPause, unlike the play branch.
                    mVideo.currentPlayer.onVideoResume(false)
                    result.success("video resume")
                }
                "play" -> {
                    // Example: a stop click or pause command sets isPause, so play resumes and
                    // clears it. With isPause false, play calls startPlayLogic.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }

                "stop", "pause" -> {
                    // stop and pause take the same path.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }

            }
        }

    }

    override fun onVisible(visible: Boolean) {
        channel.invokeMethod("controlViewAppeared", visible)
    }

    init {
        mVideo = NormalVideoPlayer(activity)
        if(viewArgs is Map<*,*>){
            // Only an Int is passed to setScaleMode; a missing key or a value of another type
            // leaves the scale mode unset here.
            val scaleMode = viewArgs["scaleMode"]
            if(scaleMode is Int){
                mVideo.setScaleMode(scaleMode)
            }
        }
        initVideo( "")
    }

}
