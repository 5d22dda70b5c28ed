/*
 * Builds a video player view for live streams, live playback and ordinary video, adding scrolling
 * bullet comments (danmaku), a persisted mute toggle, a live-status label and progress bars tinted
 * with a caller-supplied colour. Playback goes through a CustomManager picked by this player's
 * key, so the mute flag, pause and release all reach the manager shared by players with that key.
 * Comment text moves through two lists: allDanmakus holds the full set for replay and cycling, and
 * danmakus holds the entries not yet shown. When the player enters or leaves fullscreen, a second
 * LivingVideoPlayer instance is involved, and the resolve methods copy settings and pending
 * comments across. After 700 ms they replay the comments and match the danmaku pause state to the
 * video state.
 */
package com.example.fz_video_player_plugin.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.danmu.DanmakuParserFactory
import com.example.fz_video_player_plugin.utils.DanamakuAdapter
import com.example.fz_video_player_plugin.utils.Utils
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

import moe.codeest.enviews.ENDownloadView

import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * primaryColor is a hex colour without the leading '#', because every use prefixes one before
 * Color.parseColor. danmakuEnable controls whether the comment view is built at all, and
 * isDanmakuCycle replays the full list each time drawing finishes.
 */
class LivingVideoPlayer(
    context: Context,
    private var mVideoPlayerType: FzPlayerType = FzPlayerType.LIVE,
    private var primaryColor: String?,
    private var danmakuEnable: Boolean = false,
    private var isDanmakuCycle: Boolean = false
) :
    StandardGSYVideoPlayer(context) {

    /**
     * 直播状态
     */
    private var tvLiveStatus: TextView? = null

    /**
     * 静音按钮
     */
    private var mute: ImageView? = null

    /**
     * 弹幕开关
     */
    private var danmakuSwitch: ImageView? = null

    /**
     * 存储静音状态的sp
     */
    private lateinit var videoPlayerSp: SharedPreferences


    /**
     * Fires only while not fullscreen, and only when the bottom bar actually changes visibility;
     * see setViewShowState.
     */
    var mOnBottomBarVisibleListener: OnBottomBarVisibleListener? = null
    /**
     * Called from setStateAndUi whenever the state after the base update is buffering-start.
     */
    var onVideoStartBufferListener: OnVideoStartBufferListener? = null


    /**
     * 播放器弹幕相关
     */
    private var mDanmakuView: DanmakuView? = null
    /**
     * Built once by initDanmakuView, and it stays null while comments are disabled. addDanmaku
     * gets its factory from here, so nothing can be added before it exists.
     */
    private var danmakuContext: DanmakuContext? = null
    /**
     * The user's show/hide choice. It only hides the view; comments keep being queued while it is
     * off.
     */
    private var isDanmakuOn = true

    /**
     * 初始化时弹幕集合在显示时删除
     */
    private lateinit var danmakus: MutableList<String>

    /**
     * 保留弹幕资源，用于进入全屏，退出全屏等操作
     */
    private lateinit var allDanmakus: MutableList<String>


    /**
     * This convenience constructor makes a plain VIDEO player with comments off. Its blank colour
     * makes initProgressBar and initLiveStatus keep the default look.
     */
    constructor(context: Context) : this(context, FzPlayerType.VIDEO, "", false, false)

    init {
        danmakus = mutableListOf()
        allDanmakus = mutableListOf()

        // A static setting on GSYVideoType, so it affects every player in the process, not just
        // this one.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        this.setEnlargeImageRes(R.mipmap.full_screen);
        this.setShrinkImageRes(R.mipmap.exit_full_screen);

        //播放器log等级
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)

        // The "isNeedMute" flag lives in this shared preferences file, so the mute choice carries
        // over to every player and survives restarts.
        videoPlayerSp = context.getSharedPreferences("videoPlayer", Activity.MODE_PRIVATE)

        // 初始化静音状态
        syncMuteStatus()

        //全局进度条颜色
        initProgressBar(mProgressBar, mBottomProgressBar)

        initDanmakuView()

    }

    override fun getLayoutId(): Int {
        return R.layout.live_video_layout_standard
    }

    /**
     * Binds the extra views from live_video_layout_standard and wires the mute and comment
     * toggles. For LIVE type it also hides the time labels and the seek bar.
     */
    override fun init(context: Context?) {
        super.init(context)
        mute = findViewById(R.id.mute)
        tvLiveStatus = findViewById(R.id.tvLiveStatus)
        danmakuSwitch = findViewById(R.id.danmakuSwitch)
        mDanmakuView = findViewById(R.id.danmakuView)

        mute?.setOnClickListener {
            // The current state is read from preferences rather than from a field. This keeps the
            // icon, the manager's mute flag and the stored value in step with what syncMuteStatus
            // applies on prepare.
            if (videoPlayerSp.getBoolean("isNeedMute", false)) {
                mute?.setImageResource(R.mipmap.unmute)
                val customManager = CustomManager.getCustomManager(key)
                customManager.setNeedMute(false)
                // commit writes synchronously, so a player created right afterwards reads the new
                // value.
                videoPlayerSp.edit()?.putBoolean("isNeedMute", false)?.commit()
            } else {
                mute?.setImageResource(R.mipmap.mute)
                val customManager = CustomManager.getCustomManager(key)
                customManager.setNeedMute(true)
                videoPlayerSp.edit()?.putBoolean("isNeedMute", true)?.commit()
            }
        }

        // Behaves like syncDanmakuStatus(!isDanmakuOn), but inline.
        danmakuSwitch?.setOnClickListener {
            isDanmakuOn = !isDanmakuOn
            if (isDanmakuOn) {
                danmakuSwitch?.setImageResource(R.mipmap.danmaku_on)
                mDanmakuView?.show()
            } else {
                danmakuSwitch?.setImageResource(R.mipmap.danmaku_off)
                mDanmakuView?.hide()
            }
        }

        if (mVideoPlayerType == FzPlayerType.LIVE) {
            hideTimeAndProgressBar()
        }

    }


    /**
     * currentState is read after the base update, so the listener sees the state that was just
     * applied.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        if (currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            onVideoStartBufferListener?.onVideoStartBuffer()
        }
    }

    /**
     * 初始化弹幕控件
     *
     */
    private fun initDanmakuView() {
        // When comments are disabled, both the view and its switch are hidden and no context or
        // parser is built.
        if (!danmakuEnable) {
            mDanmakuView?.visibility = GONE
            danmakuSwitch?.visibility = GONE
            return
        }
        mDanmakuView?.visibility = VISIBLE
        danmakuSwitch?.visibility = VISIBLE
        // Only the first enabled call builds the context and prepares the view. Later calls from
        // fullscreen transitions just re-show it.
        if (danmakuContext != null) {
            return
        }
        // 设置最大显示行数
        val maxLinesPair = HashMap<Int, Int>()
        // Right-to-left scrolling comments use at most 5 rows at once.
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 5 // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        val overlappingEnablePair = HashMap<Int, Boolean>()
        // Both scrolling and top-fixed comments get the overlap flag set to true.
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true

        val mDanmakuAdapter = DanamakuAdapter(mDanmakuView)
        danmakuContext = DanmakuContext.create()
        danmakuContext?.let {
            it.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(SpannedCacheStuffer(), mDanmakuAdapter) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
        }
        // The view is prepared with comments parsed from the bundled raw resource. Runtime
        // comments are then added on top through addDanmaku.
        val mParser: BaseDanmakuParser =
            DanmakuParserFactory.createParser(resources.openRawResource(R.raw.comments))
        mDanmakuView?.setCallback(object : DrawHandler.Callback {
            override fun updateTimer(timer: DanmakuTimer) {}

            // With cycling on, each time the view finishes drawing it refills from allDanmakus,
            // which makes the list loop.
            override fun drawingFinished() {
                if (isDanmakuCycle) {
                    setUpDanMakus(allDanmakus)
                }
            }

            override fun danmakuShown(danmaku: BaseDanmaku) {
                // List.remove drops only the first equal string, so two identical comments must
                // each be shown before both leave the pending list.
                danmakus.remove(danmaku.text.toString())
            }

            // Drawing begins only once preparation reports ready. Before that, pause and resume
            // below do nothing, because they check isPrepared.
            override fun prepared() {
                mDanmakuView?.start()
            }
        })
        // enableDanmakuDrawingCache(true) turns on the view's drawing cache.
        mDanmakuView?.prepare(mParser, danmakuContext)
        mDanmakuView?.enableDanmakuDrawingCache(true)
    }


    //手动切换播放地址
    fun switchUrl(url: String) {
        // Empty input and the literal text "null" are ignored, so a missing value from the caller
        // leaves the current stream playing.
        if (url.isNotEmpty() && url != "null") {
            //代码中实现暂停
            val customManager = CustomManager.getCustomManager(key)
            customManager.pause()
            //释放当前Surface
            customManager.curPlayerManager.releaseSurface()
            this.setUp(url, true, mCachePath, mTitle)
            startPlayLogic()
            // The title is hidden after every switch.
            mTitleTextView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Keeps a private copy of datas as the replay set and schedules all of them. When a separate
     * fullscreen instance is active, both the copy and the scheduling go to that instance instead,
     * so the visible view gets the comments.
     */
    fun setUpDanMakus(datas: List<String>) {
        if (!danmakuEnable) {
            return
        }
        if (fullWindowPlayer != null && fullWindowPlayer is LivingVideoPlayer && fullWindowPlayer != this) {
            (fullWindowPlayer as LivingVideoPlayer).initDanmakus(datas)
            (fullWindowPlayer as LivingVideoPlayer).allDanmakus = datas.toMutableList()
        } else {
            allDanmakus = datas.toMutableList()
            initDanmakus(datas)
        }
    }

    /**
     * Replays the stored set; it does nothing if none has been stored.
     */
    fun reSetDanMakus() {
        if (allDanmakus.isNotEmpty()) {
            setUpDanMakus(allDanmakus)
        }
    }

    /**
     * Clears everything on screen, resets the pending list, and spaces the items 700 ms apart from
     * the view's current time. For example, at currentTime 5000 three items are timed at 5000,
     * 5700 and 6400. With no view, addDanmaku returns before using the 1000 fallback.
     */
    fun initDanmakus(datas: List<String>) {
        if (!danmakuEnable) {
            return
        }
        mDanmakuView?.removeAllDanmakus(false)
        danmakus = datas.toMutableList()
        for ((index, danmakuStr) in datas.withIndex()) {
            addDanmaku(
                mDanmakuView,
                true,
                danmakuStr,
                (mDanmakuView?.currentTime ?: 1000) + index * 700,
                false
            )
        }
    }

    /**
     * A single green comment 700 ms ahead. It is not put into danmakus or allDanmakus, so it is
     * lost on replay, cycling and fullscreen transfer.
     */
    fun insertDanmaku(danmakuStr: String) {
        if (!danmakuEnable) {
            return
        }
        addDanmaku(mDanmakuView, true, danmakuStr, (mDanmakuView?.currentTime ?: 1000) + 700, true)
    }

    /**
     * 向弹幕View中添加一条弹幕
     *
     * @param danmakuView 弹幕View
     * @param islive      是否是直播流
     * @param danmakuStr  弹幕内容
     * @param time        弹幕出现时间
     * @param isSelf      是否是自己发送的弹幕
     */
    private fun addDanmaku(
        danmakuView: DanmakuView?,
        islive: Boolean,
        danmakuStr: String,
        time: Long,
        isSelf: Boolean
    ) {
        // This is null until initDanmakuView has built the context, so calls made while comments
        // are disabled return here.
        val danmaku = danmakuContext?.mDanmakuFactory?.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
        if (danmaku == null || danmakuView == null) {
            return
        }
        danmaku.text = danmakuStr
        danmaku.padding = 10
        danmaku.priority = 0
        danmaku.isLive = islive
        danmaku.time = time
        // 14 dp converted to pixels for this device's density.
        danmaku.textSize = Utils.dip2px(mContext, 14f).toFloat()
        // The player's own comments (isSelf) are green; all others are white.
        danmaku.textColor = if (isSelf) Color.GREEN else Color.WHITE
        danmakuView.addDanmaku(danmaku)
    }


    /**
     * 处理由于activity生命周期改变引起的弹幕控件的暂停和恢复的逻辑
     * activity执行onpause时需要调用该方法
     */
    fun danmakuOnPause() {
        // The view is paused only when it is prepared.
        mDanmakuView?.let {
            if (it.isPrepared) {
                it.pause()
            }
        }
    }

    /**
     * activity执行onResume时需要调用该方法，用以处理由于activity生命周期改变引起的弹幕控件的暂停和恢复的逻辑
     */
    fun danmakuOnResume() {
        mDanmakuView?.let {
            // Resumes only a prepared view that is currently paused, so calling it twice or before
            // preparation does nothing.
            if (it.isPrepared && it.isPaused) {
                it.resume()
            }
        }
    }

    /**
     * 当播放器执行onVideoResume方法时,同步执行该方法
     */
    override fun onVideoResume() {
        // Runs the base resume first, then resumes the comments.
        super.onVideoResume()
        danmakuOnResume()
    }

    /**
     * 当播放器执行onVideoPause方法时,同步执行该方法
     */
    override fun onVideoPause() {
        // Runs the base pause first, then pauses the comments.
        super.onVideoPause()
        danmakuOnPause()
    }

    /**
     * 释放弹幕控件
     */
    private fun danmakuRelease() {
        // Releases a view that is prepared, whether running or paused.
        if (mDanmakuView != null) {
            // Release runs only for a prepared view, whether it is running or paused.
            if (mDanmakuView!!.isPrepared) {
                mDanmakuView!!.release()
            }
        }
    }

    /**
     * Gives the seek bar and the bottom progress bar the same two-layer look: a rounded track
     * below, with a ClipDrawable above it that shows the primaryColor fill from the left in
     * proportion to progress. A primaryColor that is not valid hex makes Color.parseColor throw.
     */
    private fun initProgressBar(seekBar: SeekBar, progressBar: ProgressBar) {
        if (primaryColor.isNullOrBlank()) {
            return;
        }

        val outsideGradientDrawable = GradientDrawable()
        outsideGradientDrawable.cornerRadius = 5f
        outsideGradientDrawable.setColor(Color.parseColor("#" + primaryColor!!))

        val progressDrawable = ClipDrawable(outsideGradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        val progressEmptyDrawable = GradientDrawable()
        progressEmptyDrawable.setColor(Color.parseColor("#cc999999"))
        progressEmptyDrawable.cornerRadius = 5f

        val progressLayerDrawable = arrayOf(progressEmptyDrawable, progressDrawable)
        val progressLayer = LayerDrawable(progressLayerDrawable)
        seekBar.progressDrawable = progressLayer






        //设置底部进度条进度背景
        val customOutsideGradientDrawable = GradientDrawable()
        customOutsideGradientDrawable.cornerRadius = 5f
        customOutsideGradientDrawable.setColor(Color.parseColor("#" + primaryColor!!))

        val customProgressDrawable = ClipDrawable(customOutsideGradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        val customProgressEmptyDrawable = GradientDrawable()
        customProgressEmptyDrawable.setColor(Color.parseColor("#cc999999"))
        customProgressEmptyDrawable.cornerRadius = 5f

        val customProgressLayerDrawable = arrayOf(customProgressEmptyDrawable, customProgressDrawable)
        val customProgressLayer = LayerDrawable(customProgressLayerDrawable)
        progressBar.progressDrawable = customProgressLayer
    }

    /**
     * Puts a 7 dp dot in primaryColor to the left of the live-status text. It is skipped when no
     * colour is set.
     */
    private fun initLiveStatus(tv: TextView) {
        if (primaryColor.isNullOrBlank()) {
            return;
        }
        val svDrawable = GradientDrawable()
        svDrawable.shape = GradientDrawable.OVAL
        svDrawable.cornerRadius = Utils.dip2px(mContext, 14f).toFloat()
        // Two equal colour stops give a solid fill through the gradient API.
        svDrawable.colors = intArrayOf(
            Color.parseColor("#" + primaryColor!!), Color.parseColor("#" + primaryColor!!)
        )

        svDrawable.setSize(Utils.dip2px(mContext, 7f), Utils.dip2px(mContext, 7f))



        // setCompoundDrawables draws using the bounds already set, so without them the dot would
        // have no size.
        svDrawable.setBounds(0, 0, svDrawable.minimumWidth, svDrawable.minimumHeight)
        tv.setCompoundDrawables(svDrawable, null, null, null);
    }

    /**
     * Each key has its own manager. The application context is handed over on every lookup before
     * the manager is returned.
     */
    override fun getGSYVideoManager(): GSYVideoViewBridge {
        CustomManager.getCustomManager(key).initContext(context.applicationContext)
        return CustomManager.getCustomManager(key)
    }

    override fun backFromFull(context: Context?): Boolean {
        return CustomManager.backFromWindowFull(context, key)
    }

    /**
     * Releases every video for this key, then releases the comment view.
     */
    override fun releaseVideos() {
        CustomManager.releaseAllVideos(key)
        danmakuRelease()
    }

    override fun getFullId(): Int {
        return CustomManager.FULLSCREEN_ID
    }

    override fun startWindowFullscreen(
        context: Context,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer? {
        // The result is narrowed to LivingVideoPlayer, so a fullscreen player of another class
        // fails the cast here.
        return super.startWindowFullscreen(context, actionBar, statusBar) as LivingVideoPlayer
    }

    override fun showSmallVideo(
        size: Point,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer {
        // The small-window copy loses its start button: it is hidden, and the reference is cleared
        // so later updates skip it.
        val sampleVideo = super.showSmallVideo(size, actionBar, statusBar) as LivingVideoPlayer

        //小窗口不显示开始按钮
        sampleVideo.mStartButton.visibility = GONE
        sampleVideo.mStartButton = null

        return sampleVideo
    }

    /**
     * Made from CustomManager.TAG, the play position and the play tag; position 3 with tag "a"
     * gives TAG + "3a". Unset values are logged, not rejected, so unconfigured players all share
     * one key.
     */
    val key: String
        get() {
            if (mPlayPosition == -22) Debuger.printfError(
                javaClass.simpleName + " used getKey() ******* PlayPosition never set. ********"
            )
            if (TextUtils.isEmpty(mPlayTag)) Debuger.printfError(
                javaClass.simpleName + " used getKey() ******* PlayTag never set. ********"
            )
            return CustomManager.TAG + mPlayPosition + mPlayTag
        }


    private fun hideTimeAndProgressBar() {
        this.mProgressBar.visibility = INVISIBLE
        this.mCurrentTimeTextView.visibility = INVISIBLE
        this.mTotalTimeTextView.visibility = INVISIBLE
    }

    /**
     * Unlocking only swaps the icon back. Locking also hides every control widget.
     */
    override fun lockTouchLogic() {
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.mipmap.unlock)
            mLockCurScreen = false
        } else {
            mLockScreen.setImageResource(R.mipmap.lock)
            mLockCurScreen = true
            hideAllWidget()
        }
    }

    /**
     * Live streams cannot be seeked, so the seek preview dialog is never shown for them.
     */
    override fun showProgressDialog(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Int,
        totalTime: String?,
        totalTimeDuration: Int
    ) {
        if (mVideoPlayerType == FzPlayerType.LIVE) {
            return
        }
        super.showProgressDialog(
            deltaX,
            seekTime,
            seekTimePosition,
            totalTime,
            totalTimeDuration
        )
    }

    /**
     * For a live stream, lifting a finger after a horizontal seek gesture is swallowed, so no seek
     * is applied.
     */
    override fun touchSurfaceUp() {
        if (mVideoPlayerType == FzPlayerType.LIVE && mChangePosition) {
            return
        }
        super.touchSurfaceUp()
    }

    /**
     * Every state except PLAYING, including errors, shows the play icon.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    imageView.setImageResource(R.mipmap.pause)
                }
                CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(R.mipmap.play)
                }
                else -> {
                    imageView.setImageResource(R.mipmap.play)
                }
            }
        }
    }


    /**
     * Only changes in bottom-bar visibility are reported, and only outside fullscreen. For live
     * streams the base call is made first, then the time labels and seek bar are hidden again,
     * because showing the bottom bar would reveal them.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        if (view === mBottomContainer && !mIfCurrentIsFullscreen) {
            if (mBottomContainer.visibility != View.VISIBLE && visibility == View.VISIBLE) {
                mOnBottomBarVisibleListener?.onVisible(true)
            } else if (mBottomContainer.visibility == View.VISIBLE && (visibility == View.INVISIBLE || visibility == View.GONE)) {
                mOnBottomBarVisibleListener?.onVisible(false)
            }
        }
        if (view === mBottomContainer && mVideoPlayerType == FzPlayerType.LIVE) {
            super.setViewShowState(view, visibility)
            hideTimeAndProgressBar()
            return;
        }
        super.setViewShowState(view, visibility)
    }


    /**
     * Made public so the hosting code can trigger it; onTap calls it.
     */
    public override fun onClickUiToggle() {
        super.onClickUiToggle()

    }

    /**
     * Toggles the controls and restarts the auto-hide timer, so a tap that shows them keeps them
     * up for a full period.
     */
    fun onTap() {
        onClickUiToggle()
        restartTimerTask()
    }

    /**
     * 准备完成前同步静音状态
     */
    override fun onPrepared() {
        // Mute is applied before the base prepare handling, so playback starts with the stored
        // mute state.
        syncMuteStatus()
        super.onPrepared()
    }

    /**
     * Copies this player's type, status text, colour, buffer listener and comment settings to the
     * fullscreen instance after the base moves playback there. Live status gets a coloured dot;
     * live playback gets the white_dot drawable.
     */
    override fun resolveFullVideoShow(
        context: Context?,
        gsyVideoPlayer: GSYBaseVideoPlayer?,
        frameLayout: FrameLayout?
    ) {
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout)
        if (gsyVideoPlayer is LivingVideoPlayer) {
            if (mVideoPlayerType == FzPlayerType.LIVE) {
                gsyVideoPlayer.hideTimeAndProgressBar()
                gsyVideoPlayer.mVideoPlayerType = FzPlayerType.LIVE
                gsyVideoPlayer.tvLiveStatus?.visibility = VISIBLE
                gsyVideoPlayer.tvLiveStatus?.text = tvLiveStatus?.text ?: ""
                gsyVideoPlayer.primaryColor = this.primaryColor

                gsyVideoPlayer.tvLiveStatus?.let {
                    gsyVideoPlayer.initLiveStatus(it)
                }
                gsyVideoPlayer.initProgressBar(gsyVideoPlayer.mProgressBar, gsyVideoPlayer.mBottomProgressBar)
            } else if (mVideoPlayerType == FzPlayerType.LIVE_PLAYBACK) {
                gsyVideoPlayer.mVideoPlayerType = FzPlayerType.LIVE_PLAYBACK
                gsyVideoPlayer.tvLiveStatus?.visibility = VISIBLE
                val circleDrawable = resources.getDrawable(R.drawable.white_dot)
                circleDrawable.setBounds(0, 0, circleDrawable.minimumWidth, circleDrawable.minimumHeight)
                gsyVideoPlayer.tvLiveStatus?.setCompoundDrawables(circleDrawable, null, null, null)
                gsyVideoPlayer.tvLiveStatus?.text = tvLiveStatus?.text ?: ""
                gsyVideoPlayer.primaryColor = this.primaryColor
                gsyVideoPlayer.initProgressBar(gsyVideoPlayer.mProgressBar, gsyVideoPlayer.mBottomProgressBar)
            }
            gsyVideoPlayer.onVideoStartBufferListener = this.onVideoStartBufferListener
            gsyVideoPlayer.danmakuEnable = this.danmakuEnable
            gsyVideoPlayer.isDanmakuCycle = this.isDanmakuCycle
            // When cycling, both players share the same list object until one replaces it through
            // setUpDanMakus.
            if (isDanmakuCycle) gsyVideoPlayer.allDanmakus = allDanmakus
            gsyVideoPlayer.initDanmakuView()
            gsyVideoPlayer.syncDanmakuStatus(isDanmakuOn)
            // After 700 ms the fullscreen view follows this player's currentState for pause or
            // resume. It then replays the comments not yet shown, or the full cycling set if none
            // are pending.
            gsyVideoPlayer.mDanmakuView?.postDelayed({
                if (currentState == CURRENT_STATE_PAUSE) {
                    gsyVideoPlayer.mDanmakuView?.pause()
                } else {
                    gsyVideoPlayer.mDanmakuView?.resume()
                }
                if (danmakus.isNotEmpty()) {
                    gsyVideoPlayer.initDanmakus(danmakus)
                } else {
                    if (isDanmakuCycle) gsyVideoPlayer.setUpDanMakus(gsyVideoPlayer.allDanmakus)
                }
            }, 700)
        }
    }


    /**
     * Before the base returns playback from fullscreen, this pulls the fullscreen instance's
     * pending list, toggle state, cycling set and enable flag back into this player.
     */
    override fun resolveNormalVideoShow(
        oldF: View?,
        vp: ViewGroup?,
        gsyVideoPlayer: GSYVideoPlayer?
    ) {
        if (gsyVideoPlayer is LivingVideoPlayer) {
            val temDanmakus = gsyVideoPlayer.danmakus
            syncDanmakuStatus(gsyVideoPlayer.isDanmakuOn)
            if (isDanmakuCycle) this.allDanmakus = gsyVideoPlayer.allDanmakus
            this.danmakuEnable = gsyVideoPlayer.danmakuEnable
            this.initDanmakuView()
            super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
            // After 700 ms the view is cleared and refilled from the saved pending list, or from
            // the cycling set when that list is empty. It then pauses or resumes to match the
            // video state.
            mDanmakuView?.postDelayed({
                mDanmakuView?.pause()
                mDanmakuView?.removeAllDanmakus(false)
                if (temDanmakus.isNotEmpty()) {
                    this.initDanmakus(temDanmakus)
                } else {
                    if (isDanmakuCycle) setUpDanMakus(allDanmakus)
                }
                if (currentState == CURRENT_STATE_PAUSE) {
                    mDanmakuView?.pause()
                } else {
                    mDanmakuView?.resume()
                }
            }, 700)
            return
        }
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
    }

    override fun onBackFullscreen() {
        super.onBackFullscreen()
        // The live-status label is hidden again once back in the normal view.
        tvLiveStatus?.visibility = GONE
    }

    /**
     * Reads the stored mute flag and applies it to the manager and the icon. It also runs from the
     * init block and before prepare.
     */
    fun syncMuteStatus() {
        //同步静音状态
        val isNeedMute = videoPlayerSp.getBoolean("isNeedMute", false)
        CustomManager.getCustomManager(key).setNeedMute(isNeedMute)
        if (isNeedMute) {
            mute?.setImageResource(R.mipmap.mute)
        } else {
            mute?.setImageResource(R.mipmap.unmute)
        }

    }

    /**
     * Sets the toggle state directly. Transitions use it to carry the user's choice between the
     * normal and fullscreen players.
     */
    fun syncDanmakuStatus(enable: Boolean) {
        isDanmakuOn = enable
        if (enable) {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_on)
            mDanmakuView?.show()
        } else {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_off)
            mDanmakuView?.hide()
        }
    }

    fun onDoubleTap() {
        touchDoubleUp()
    }

    fun getTopContainer(): View {
        return mTopContainer
    }

    fun setTitle(title: String?) {
        // A null title is stored as an empty string.
        this.mTitle = title ?: ""
    }

    /**
     * Live playback bypasses the base completion handling. It sets the complete state, shows the
     * controls through changeUiToComplete, and calls onAutoComplete only while this player is the
     * current media listener.
     */
    override fun onAutoCompletion() {
        if (mVideoPlayerType == FzPlayerType.LIVE_PLAYBACK) {
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
            changeUiToComplete()
            if (mVideoAllCallBack != null && isCurrentMediaListener) {
                mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this)
            }
        } else {
            super.onAutoCompletion()
        }

    }

    /**
     * Shows the top bar, bottom bar and start button, and hides loading, thumbnail and bottom
     * progress. The lock button shows only in fullscreen when locking is enabled.
     */
    private fun changeUiToComplete() {
        setViewShowState(mTopContainer, VISIBLE)
        setViewShowState(mBottomContainer, VISIBLE)
        setViewShowState(mStartButton, VISIBLE)
        setViewShowState(mLoadingProgressBar, INVISIBLE)
        setViewShowState(mThumbImageViewLayout, INVISIBLE)
        setViewShowState(mBottomProgressBar, INVISIBLE)
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) VISIBLE else GONE)
        // The ENDownloadView loading indicator is reset so a later load starts its animation from
        // the beginning.
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        updateStartImage()
    }

    fun updateLiveStateText(stateText: String?) {
        // Null and the literal text "null" leave the current label unchanged.
        if (!(stateText == null || "null" == stateText)) {
            tvLiveStatus?.text = stateText;
        }
    }

    /**
     * Uses the manager's position, but falls back to the cached mCurrentPosition when the manager
     * reports 0. For example, manager 0 with cache 12000 returns 12000. Any exception returns 0.
     */
    fun getCurrentPosition():Int {
        return try {
            val position = gsyVideoManager?.getCurrentPosition()?.toInt() ?: 0
            if (position == 0 && mCurrentPosition > 0) {
                mCurrentPosition.toInt()
            } else {
                position
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }

    }

}
