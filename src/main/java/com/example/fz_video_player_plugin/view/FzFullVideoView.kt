/*
 * Flutter platform view that shows a FullScreenVideoPlayer and links it to Dart over a
 * MethodChannel. Creation arguments supply the player's primaryColor and the video source;
 * initVideo builds the player options once, and getView starts playback the first time Flutter
 * asks for the view. Player callbacks send playing and playDidEnd events to Dart and track isPlay
 * and isPause, while Dart drives start, pause, replay, resume, mute and exitFullScreen through the
 * channel handler. A close tap in the player is forwarded to Dart as close, and dispose stops and
 * releases playback.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.player.FullScreenVideoPlayer
import com.example.fz_video_player_plugin.player.OnCloseTapListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FzFullVideoView(
    private val id: Int,
    private val viewArgs: Any,
    private val channel: MethodChannel,
    private val activity: Activity
) : PlatformView, DefaultLifecycleObserver, OnCloseTapListener {

    /**
     * Ensures startPlayLogic runs only on the first getView call, since Flutter may request the
     * view more than once.
     */
    private var hasCreate = false

    private var isPlay = false
    /**
     * Set by pause calls and by the stop callback; lets the start command resume from the paused
     * position instead of restarting.
     */
    private var isPause = false

    private lateinit var mVideo: FullScreenVideoPlayer
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    init {
        // Stays empty when no primaryColor argument is given.
        var color = ""
        if (viewArgs is Map<*, *>) {
            if (viewArgs["primaryColor"] != null) {
                color = viewArgs["primaryColor"].toString()
            }
        }
        mVideo = FullScreenVideoPlayer(activity,color)
        initVideo("")
    }

    override fun getView(): View {
        if (!hasCreate) {
            mVideo.startPlayLogic()
        }
        hasCreate = true
        return mVideo
    }

    private fun initVideo(cover: String) {
        var videoPath = ""
        // A non-empty filePath takes precedence over url as the video source.
        if (viewArgs is Map<*, *>) {
            if (viewArgs["filePath"] != null) {
                videoPath = viewArgs["filePath"].toString()
            }
            if (videoPath.isEmpty()) {
                videoPath = viewArgs["url"].toString()
            }
        }
        mVideo.id = this.id

        mVideoOptions = GSYVideoOptionBuilder();
        mVideoOptions
            .setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(true)
            .setAutoFullWithSize(true)
            .setNeedLockFull(true)
            .setShowFullAnimation(false)
            .setUrl(videoPath)
            .setCacheWithPlay(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    channel.invokeMethod("playDidEnd",null)
                }


                // Prepared playback clears the paused state, so a later start call goes through
                // startPlayLogic rather than resuming.
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    isPlay = true
                    isPause = false
                }

                override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                    super.onClickStartIcon(url, *objects)
                    channel.invokeMethod("playing",null)
                }

                override fun onClickResume(url: String?, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    isPlay = true
                    isPause = false
                    channel.invokeMethod("playing",null)
                }

                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickResumeFullscreen(url, *objects)
                    channel.invokeMethod("playing",null)
                }

                override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                    super.onClickStartThumb(url, *objects)
                    channel.invokeMethod("playing",null)
                }

                // Marking the player paused here makes the next start command resume instead of
                // restarting.
                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)
                    isPlay = false
                    isPause = true
                }
            })
            .build(mVideo)

        // Registers this view to receive close taps from the player, which onCloseTap forwards to
        // Dart.
        mVideo.mOnCloseTapListener = this

        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "start" -> {
                    // Resuming keeps the current position, whereas startPlayLogic would begin the
                    // video again from the start.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }
                "stop", "pause" -> {
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }
                "replay" -> {
                    mVideo.startPlayLogic()
                    result.success(true)
                }
                "exitFullScreen" -> {
                    // Replies with the Boolean from GSYVideoManager.backFromWindowFull for this
                    // activity.
                    result.success(GSYVideoManager.backFromWindowFull(activity))
                }
                "resume" -> {
                    mVideo.currentPlayer.onVideoResume(false)
                    result.success("video stop")
                }
                "mute" -> {
                    // Mute is set on the GSYVideoManager instance rather than on mVideo.
                    GSYVideoManager.instance().isNeedMute = true
                    result.success(true)
                }
            }
        }
    }


    override fun dispose() {
        // Any exception while stopping or releasing is caught and dropped, so dispose never throws
        // to Flutter.
        try {
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().stop()
            }
            mVideo.currentPlayer.release()
        } catch (e: Exception) {
        }
    }

    override fun onCloseTap() {
        channel.invokeMethod("close", null)
    }
}
