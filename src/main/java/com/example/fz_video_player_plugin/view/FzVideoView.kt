/*
 * Hosts a video player as a Flutter platform view and links it to Dart through one MethodChannel
 * in both directions. Construction runs the init block, which reads the creation arguments, builds
 * a VideoPlayer and calls initVideo. initVideo configures playback, forwards player callbacks to
 * Dart as events, and installs the handler for commands from Dart. isPlay and isPause are shared
 * by the callbacks and the command handler, and isPause decides whether "play" resumes or
 * restarts. getView starts playback once, and dispose stops the shared GSYVideoManager and
 * releases the current player.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

internal class FzVideoView(
    private val id: Int,
    private val viewArgs: Any,
    private val channel: MethodChannel,
    private val activity: Activity,
    private val videoPlayerType: FzPlayerType = FzPlayerType.VIDEO
) :
    PlatformView,
    DefaultLifecycleObserver, OnBottomBarVisibleListener,OnVideoStartBufferListener {
    /**
     * Declared above the init block on purpose: Kotlin runs property initializers and init blocks
     * in textual order, so the title read from the arguments is not overwritten by this empty
     * default.
     */
    private var title: String = ""
    /**
     * Assigned once in the init block, before initVideo runs, because every setup step there uses
     * it.
     */
    private val mVideo: VideoPlayer
    /*
   * 是否onCreate
   * */
    private var hasCreate = false

    /*
    * 视频配置
    * */
    private var mVideoOptions: GSYVideoOptionBuilder? = null

    /*
* 视频是否播放
* */
    private var isPlay = false

    /*
    * 视频是否在播放中暂停
    * */
    private var isPause = false
    /**
     * Flutter may call getView more than once, so hasCreate makes startPlayLogic run only on the
     * first call; every call returns the same player instance.
     */
    override fun getView(): View {
        //若未创建，则开始播放
        if (!hasCreate) {
            mVideo.startPlayLogic()
            hasCreate = true
        }
        return mVideo
    }

    /*
    * 初始化视频和视频的基本配置
    * @param videoUrl 视频地址
    * */
    private fun initVideo(videoUrl: String, cover: String) {
        // The player view takes the platform view id it was created with.
        mVideo.id = id
        mVideo.backButton.visibility = View.GONE
        //配置视频参数
        mVideoOptions = GSYVideoOptionBuilder()
        // build(mVideo) applies all of these options and the callback object to the player.
        mVideoOptions?.let {
            it.setIsTouchWiget(true)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setAutoFullWithSize(false)
                .setNeedLockFull(true)
                .setShowFullAnimation(false)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    // Natural end of playback is reported to Dart as playDidEnd.
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        //视频播放完成
                        channel.invokeMethod(CHANNEL_ACTION_DID_END, null)
                    }

                    // Once prepared, the flags are set to playing and not paused, so a later
                    // "play" command restarts through startPlayLogic unless a pause happens first.
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        isPlay = true
                        isPause = false
                        channel.invokeMethod(CHANNEL_ACTION_PLAYING, null)

                    }

                    override fun onPlayError(url: String?, vararg objects: Any?) {
                        super.onPlayError(url, *objects)
                        channel.invokeMethod(CHANNEL_ACTION_ERROR, null)
                    }

                    // Only notifies Dart; the play and pause flags are left as they are.
                    override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                        super.onClickStartIcon(url, *objects)
                        channel.invokeMethod(CHANNEL_ACTION_PLAYING, null)
                    }

                    override fun onClickResume(url: String?, vararg objects: Any?) {
                        super.onClickResume(url, *objects)
                        isPlay = true
                        isPause = false
                        mVideo.danmakuOnResume()
                        channel.invokeMethod(CHANNEL_ACTION_PLAYING, null)
                    }

                    // In fullscreen the current player is the fullscreen copy, so its danmaku is
                    // resumed instead of the inline one; the flags are not updated here.
                    override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                        super.onClickResumeFullscreen(url, *objects)
                        (mVideo.currentPlayer as VideoPlayer).danmakuOnResume()
                        channel.invokeMethod(CHANNEL_ACTION_PLAYING, null)
                    }

                    override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                        super.onClickStartThumb(url, *objects)
                    }

                    // A pause tapped in the player marks isPause, so a following "play" from Dart
                    // resumes at the same position instead of starting over.
                    override fun onClickStop(url: String?, vararg objects: Any?) {
                        super.onClickStop(url, *objects)
                        isPlay = false
                        isPause = true
                        channel.invokeMethod(CHANNEL_ACTION_PAUSE, null)
                    }

                    // Unlike onClickStop, the fullscreen pause only notifies Dart and leaves
                    // isPause unchanged.
                    override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
                        super.onClickStopFullscreen(url, *objects)
                        channel.invokeMethod(CHANNEL_ACTION_PAUSE, null)
                    }

                    // Leaving fullscreen hides the top bar and title that the fullscreen button
                    // showed, copies the mute state, toggles the controls, and simulates a tap 400
                    // ms later.
                    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                        super.onQuitFullscreen(url, *objects)
                        channel.invokeMethod(CHANNEL_ACTION_EXIT_FULL_SCREEN, null)
                        mVideo.getTopContainer().visibility = View.INVISIBLE
                        mVideo.titleTextView.visibility = View.INVISIBLE
                        mVideo.syncMuteStatus()
                        mVideo.onClickUiToggle()
                        mVideo.postDelayed({ mVideo.onTap() }, 400)
                    }

                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects)
                        channel.invokeMethod(CHANNEL_ACTION_ENTER_FULL_SCREEN, null)
                    }
                })
                .build(mVideo)
        }
        // Replaces the default fullscreen action so the top container and title become visible in
        // fullscreen; onQuitFullscreen hides them again.
        mVideo.fullscreenButton.setOnClickListener {
            mVideo.startWindowFullscreen(activity, true, true)
            mVideo.getTopContainer().visibility = View.VISIBLE
            mVideo.titleTextView.visibility = View.VISIBLE
            mVideo.syncMuteStatus()
        }
            mVideo.setTitle(this.title)
        // Commands from Dart are dispatched by method name; each handled case answers through
        // result.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "play" -> {
                    // Example: after "pause" sets isPause, "play" resumes from the paused position
                    // and clears the flag; with isPause false, "play" starts playback again
                    // through startPlayLogic.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        channel.invokeMethod(CHANNEL_ACTION_PLAYING, null)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }

                "stop", "pause" -> {
                    // "stop" and "pause" behave the same: the current player, inline or
                    // fullscreen, is paused, and isPlay is not changed.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    channel.invokeMethod(CHANNEL_ACTION_PAUSE, null)
                    result.success("video stop")
                }

                "resume" -> {
                    // Resumes without checking or clearing isPause.
                    mVideo.currentPlayer.onVideoResume(false)
                    channel.invokeMethod(CHANNEL_ACTION_PLAYING, null)
                    result.success("video stop")
                }

                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true)
                }

                "exitFullScreen" -> {
                    // Dart receives the boolean returned by backFromWindowFull.
                    result.success(GSYVideoManager.backFromWindowFull(activity))
                }

                "mute" -> {
                    // Mute is set on the GSYVideoManager singleton, not on this view's player.
                    GSYVideoManager.instance().isNeedMute = true
                    result.success(true)
                }

                "setDanmakus" -> {
                    //设置弹幕
                    mVideo.setUpDanMakus(call.arguments as List<String>)
                    // The argument is cast to a list of strings before being handed to the player.
                    result.success(true)
                }

                "addDanmaku" -> {
                    //添加弹幕
                    mVideo.insertDanmaku(call.arguments.toString())
                    result.success(true)
                }

                "doubleTap" -> {
                    //模拟双击
                    mVideo.onDoubleTap()
                    result.success(true)
                }

                "tap" -> {
                    //模拟单击
                    mVideo.onTap()
                    result.success(true)
                }

                "getProgress" ->{
                    //获取当前进度
                    result.success(mVideo.getCurrentPosition()/1000)
                }

                "replay"->{
                    //重新播放
                    mVideo.startPlayLogic()
                    // Danmaku are reset after the restart so they start again with the video.
                    mVideo.reSetDanMakus()
                    result.success(true)
                }

                "switchUrl"->{
                    // The argument is converted to text before switching; a null argument becomes
                    // the text "null".
                    mVideo.switchUrl(call.arguments?.toString().toString())
                    result.success(true)
                }
            }
        }
        // Registers this view as the listener behind onVisible and onVideoStartBuffer, so those
        // player events reach Dart.
        mVideo.mOnBottomBarVisibleListener = this
        mVideo.onVideoStartBufferListener = this
    }

    /**
     * Any exception thrown during teardown is caught and ignored.
     */
    override fun dispose() {
        try {
            //释放播放器
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().stop()
            }
            // Releases the current player, which is the fullscreen copy when one is active.
            mVideo.currentPlayer.release()
        } catch (e: Exception) {
        }
    }

    /**
     * When the arguments are not a Map, every setting keeps its default below, including an empty
     * play URL.
     */
    init {
        //得到播放地址
        var playUrl = ""
        var urlFilePath = ""
        var primaryColor = ""
        var enableDanmaku = false
        var enableSpeed = false
        var isDanmakuCycle = false
        var resolutionUrlsNative : List<ResolutionUrl>? = null
        if (viewArgs is Map<*, *>) {
            val viewArgsMap = viewArgs as Map<String, Any?>
            //主题色
            primaryColor = viewArgsMap["primaryColor"]?.toString() ?: ""
            //标题
            (viewArgsMap["title"] as? String)?.let { title = it }
            //本地文件地址
            urlFilePath = viewArgsMap["filePath"]?.toString() ?: ""
            // A non-empty filePath takes priority over url; with no url key, toString turns the
            // null into the text "null".
            playUrl = if(urlFilePath.isEmpty()) viewArgsMap["url"].toString() else urlFilePath
            //是否启用弹幕
            enableDanmaku = (viewArgsMap["danmakuEnable"] == true)
            //是否启用倍速
            enableSpeed = (viewArgsMap["speedEnable"] == true)
            //是否弹幕循环
            isDanmakuCycle = (viewArgsMap["isDanmakuCycle"] == true)
            //多分辨率地址
            var resolutionUrls: List<Map<String, Any?>>? = null
            // When resolutionUrls is a non-empty list, it overrides both filePath and url. The
            // first entry is used unless an entry has isDefault == true, and the first such entry
            // wins. An empty list is taken as none.
            if ((viewArgsMap["resolutionUrls"] as? List<*>)?.isNotEmpty() == true) {
                resolutionUrls = viewArgsMap["resolutionUrls"] as List<Map<String, Any?>>?
                playUrl = resolutionUrls!![0]["url"].toString()
                resolutionUrls.find { it["isDefault"] == true  }?.let { playUrl = it["url"].toString() }
                // Each entry is converted for the player, and isDefault is true only for a literal
                // true value.
                resolutionUrlsNative = resolutionUrls.map { map ->
                    ResolutionUrl(
                        url = map["url"].toString(),
                        resolution = map["resolution"].toString(),
                        isDefault = map["isDefault"] == true
                    )
                }
            }
        }
        // The player is built only after all arguments are read, because its constructor takes
        // them; initVideo must follow, since it uses mVideo.
        mVideo = VideoPlayer(activity,videoPlayerType,primaryColor,enableDanmaku,enableSpeed,isDanmakuCycle, resolutionUrlsNative)
        initVideo(playUrl,"")
    }

    /**
     * The visibility of the control bar is sent to Dart as the boolean argument of
     * controlViewAppeared.
     */
    override fun onVisible(visible: Boolean) {
        channel.invokeMethod(CHANNEL_ACTION_CONTROL_VIEW_APPEARED, visible)
    }

    /**
     * The start of buffering is reported to Dart as buffered, with no argument.
     */
    override fun onVideoStartBuffer() {
        channel.invokeMethod(CHANNEL_ACTION_BUFFERED, null)
    }
    /**
     * These are the event names sent to Dart; "pause" and "exitFullScreen" are also incoming
     * command names, but here they travel from native code to Dart.
     */
    companion object{
        private const val CHANNEL_ACTION_PLAYING = "playing"
        private const val CHANNEL_ACTION_PAUSE = "pause"
        private const val CHANNEL_ACTION_CONTROL_VIEW_APPEARED = "controlViewAppeared"
        private const val CHANNEL_ACTION_ERROR = "error"
        private const val CHANNEL_ACTION_DID_END = "playDidEnd"
        private const val CHANNEL_ACTION_ENTER_FULL_SCREEN = "enterFullScreen"
        private const val CHANNEL_ACTION_EXIT_FULL_SCREEN = "exitFullScreen"
        private const val CHANNEL_ACTION_BUFFERED = "buffered"
    }
}
