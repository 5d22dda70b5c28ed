/*
 * Hosts a live-stream player as a Flutter platform view and links it to Dart over one
 * MethodChannel. The init block reads the creation arguments, builds a LivingVideoPlayer and calls
 * initVideo. initVideo configures GSY options with playback callbacks that send events to Dart,
 * and it installs the handler for commands sent from Dart. The first getView call starts playback,
 * and dispose stops and releases the player. The isPause flag is set by user clicks and by Dart
 * commands, and it decides whether a play command resumes or calls startPlayLogic.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.player.LivingVideoPlayer
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FzLivingVideoView(
    private val id: Int,
    private val viewArgs: Any,
    private val channel: MethodChannel,
    private val activity: Activity,
    private val videoPlayerType: FzPlayerType = FzPlayerType.LIVE
) : PlatformView, DefaultLifecycleObserver ,OnBottomBarVisibleListener ,OnVideoStartBufferListener{

    /**
     * Assigned in init before initVideo runs, because initVideo passes it to setTitle.
     */
    private var videoTitle: String
    /**
     * Created in init; every callback, click listener and channel command acts on this one player.
     */
    private val mVideo: LivingVideoPlayer
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    /**
     * Makes getView start playback only on its first call, even when Flutter asks for the view
     * again.
     */
    private var hasCreate = false

    private var isPlay = false
    /**
     * Set by the UI stop click and by a Dart stop or pause command. Cleared by onPrepared, by a
     * resume click and by a play call that resumes.
     */
    private var isPause = false


    override fun getView(): View {
        if(!hasCreate){
            mVideo.startPlayLogic()
            hasCreate = true
        }
        return mVideo
    }

    /**
     * Stops through CustomManager, releases the player, then removes the manager registered under
     * its key. Any Exception from these steps is caught and ignored, so it does not leave dispose.
     */
    override fun dispose() {
        try {
            CustomManager.stopAll()
            mVideo.release()
            CustomManager.removeManager(mVideo.key)
        } catch (e: Exception) {
        }
    }


    /**
     * Must run after mVideo and videoTitle are set. It applies the options to mVideo, replaces the
     * fullscreen button action, installs the channel handler and registers this view as the
     * bar-visibility and buffer listener.
     */
    private fun initVideo(videoUrl: String, cover: String) {
        mVideo.id = id
        mVideo.backButton.visibility = View.GONE
        mVideoOptions = GSYVideoOptionBuilder()
        //构建
        mVideoOptions.setIsTouchWiget(true)
            .setRotateViewAuto(true)
            .setLockLand(true)
            .setAutoFullWithSize(false)
            .setNeedLockFull(true)
            .setShowFullAnimation(false)
            .setUrl(videoUrl)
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

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                    channel.invokeMethod("error", null)
                }


                override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                    super.onClickStartIcon(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickResume(url: String?, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    isPlay = true
                    isPause = false
                    mVideo.danmakuOnResume()
                    channel.invokeMethod("playing", null)
                }

                // Resumes danmaku on the player that currentPlayer returns; the cast throws if
                // that player is not a LivingVideoPlayer.
                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickResumeFullscreen(url, *objects)
                    (mVideo.currentPlayer as LivingVideoPlayer).danmakuOnResume()
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                    super.onClickStartThumb(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)
                    isPlay = false
                    isPause = true
                    channel.invokeMethod("pause", null)
                }

                override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickStopFullscreen(url, *objects)
                    channel.invokeMethod("pause", null)
                }

                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    channel.invokeMethod("enterFullScreen", null)
                }

                // Hides the top container and title again, because the fullscreen button listener
                // made them visible. It then syncs mute and toggles the controls, and onTap runs
                // 400 ms later from the view's message queue.
                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                    super.onQuitFullscreen(url, *objects)
                    channel.invokeMethod("exitFullScreen", null)
                    mVideo.getTopContainer().visibility = View.INVISIBLE
                    mVideo.titleTextView.visibility= View.INVISIBLE
                    mVideo.syncMuteStatus()
                    mVideo.onClickUiToggle()
                    mVideo.postDelayed({mVideo.onTap()},400)
                }

            }).build(mVideo)
        // Replaces the builder's default fullscreen action: opens window fullscreen on the
        // activity, then shows the top container and title that onQuitFullscreen hides again.
        mVideo.fullscreenButton.setOnClickListener {
            mVideo.startWindowFullscreen(activity, true, true)
            mVideo.getTopContainer().visibility = View.VISIBLE
            mVideo.titleTextView.visibility = View.VISIBLE
            mVideo.syncMuteStatus()
        }

        //增加title
        mVideo.setTitle(videoTitle)

        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "tap" -> {
                    mVideo.onTap()
                    result.success(true)
                }

                "doubleTap" -> {
                    mVideo.onDoubleTap()
                    result.success(true)
                }

                "setDanmakus" -> {
                    // The argument must be a List; any other type makes this cast throw a
                    // ClassCastException.
                    mVideo.setUpDanMakus(call.arguments as List<String>)
                    result.success(true)
                }

                "addDanmaku" -> {
                    mVideo.insertDanmaku(call.arguments.toString())
                    result.success(true)
                }
                "replay"->{
                    // Always calls startPlayLogic, whatever isPause says, and then resets the
                    // danmaku on the same player.
                    mVideo.startPlayLogic()
                    mVideo.reSetDanMakus()
                    result.success(true)
                }

                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true)
                }

                "exitFullScreen" -> {
                    // Replies with whatever backFromWindowFull returns for this player's key.
                    val success = CustomManager.backFromWindowFull(activity, mVideo.key)
                    result.success(success)
                }

                "mute" -> {
                    // The live player plays through the manager stored under mVideo.key, not
                    // through the global GSYVideoManager.
                    CustomManager.getCustomManager(mVideo.key).isNeedMute = true
                    result.success(true)
                }

                "resume"->{
                    // Unlike play, this resumes without reading or clearing isPause.
                    mVideo.currentPlayer.onVideoResume(false)
                    result.success("video resume")
                }
                "play" -> {
                    // Example: after a stop click or pause command, isPause is true, so play
                    // resumes the current player and clears the flag. With isPause false,
                    // including on the first call, startPlayLogic is called.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }

                "stop", "pause" -> {
                    // Both names take the same path and set isPause, so the next play call resumes
                    // rather than calling startPlayLogic.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }

                "getProgress" -> {
                    // The position is divided by 1000 before the reply; with integer types the
                    // remainder is dropped, so 2999 gives 2.
                    val seconds = mVideo.getCurrentPosition() / 1000
                    result.success(seconds)
                }

                "switchUrl" -> {
                    // A null argument becomes the string "null".
                    mVideo.switchUrl(call.arguments?.toString().toString())
                    result.success(true)
                }

                "updateLiveStateText" -> {
                    // Unlike switchUrl, a null argument is passed on as null.
                    mVideo.updateLiveStateText(call.arguments?.toString())
                    result.success(true)
                }
            }
        }
        // Routes the player's bar-visibility and buffer-start notices to onVisible and
        // onVideoStartBuffer, which forward them to Dart.
        mVideo.mOnBottomBarVisibleListener = this
        mVideo.onVideoStartBufferListener = this
    }


    override fun onVisible(visible: Boolean) {
        channel.invokeMethod("controlViewAppeared", visible)
    }

    override fun onVideoStartBuffer() {
        channel.invokeMethod("buffered",null)
    }

    /**
     * Runs after the property initializers above. Arguments are read only when viewArgs is a Map;
     * otherwise the player gets an empty path, an empty colour and danmaku off.
     */
    init {
        videoTitle = ""
        var primaryColor = ""
        var danmakuEnable = false
        var isDanmakuCycle = false
        val videoPath: String = if (viewArgs is Map<*, *>) {
            // Any non-null value is turned into text with toString.
            if (viewArgs["primaryColor"] != null) {
                primaryColor = viewArgs["primaryColor"].toString()
            }
            if(viewArgs["title"] is String){
                videoTitle = viewArgs["title"] as String
            }
            // Only a Boolean true enables these; values such as "true" or 1 leave them false.
            danmakuEnable = (viewArgs["danmakuEnable"] == true)
            isDanmakuCycle = (viewArgs["isDanmakuCycle"] == true)

            // filePath takes priority; if it is missing or empty, url is used, and a missing url
            // becomes the text "null". Example: filePath "" and url "a.m3u8" give "a.m3u8".
            var path = if (viewArgs["filePath"] != null) {
                viewArgs["filePath"].toString()
            } else {
                ""
            }
            if (path.isEmpty()) {
                path = viewArgs["url"].toString()
            }
            path
        } else {
            ""
        }
        // Built only after all arguments are read, because its constructor takes the colour and
        // the danmaku flags.
        mVideo = LivingVideoPlayer(activity, videoPlayerType , primaryColor ,danmakuEnable,isDanmakuCycle)
        initVideo(videoPath, "")
    }

}
