/*
 * A video player view built on the GSY standard player, adding a mute toggle stored in
 * preferences, a progress-bar colour, a resolution and speed picker, and scrolling danmaku
 * comments. When the base player opens its full-screen copy, resolveFullVideoShow copies this
 * instance's settings and pending comments into that copy; when it closes, resolveNormalVideoShow
 * copies them back. Comment text is kept in two lists: one holds the comments not yet shown and is
 * handed across on each switch, the other holds the whole set and is replayed when cycling is on.
 * Pause, resume and release are forwarded to the danmaku view, so the comments stop and start with
 * the video.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.danmu.DanmakuParserFactory
import com.example.fz_video_player_plugin.dialog.SwitchVideoTypeDialog
import com.example.fz_video_player_plugin.utils.DanamakuAdapter
import com.example.fz_video_player_plugin.utils.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

import moe.codeest.enviews.ENDownloadView

import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Every constructor argument is a property rather than a plain parameter, so resolveFullVideoShow
 * and resolveNormalVideoShow can copy the values between the normal player and its full-screen
 * copy.
 */
class VideoPlayer(
    context: Context,private var mVideoPlayerType: FzPlayerType=FzPlayerType.VIDEO,private var primaryColor: String?,private var danmakuEnable: Boolean = false,
    private var speedEnable: Boolean = false, private var isDanmakuCycle: Boolean = false,private var resolutionUrls: List<ResolutionUrl>?=null
) : StandardGSYVideoPlayer(context) {
    /**
     * A private preference file named "videoPlayer" holds the key "isNeedMute", so the mute choice
     * carries over to every player and to the next launch.
     */
    private lateinit var videoPlayerSp: SharedPreferences
    private var mute: ImageView? = null
    private var danmakuSwitch: ImageView? = null
    private var mDanmakuView: DanmakuView? =null
    /**
     * Starts true, and the full-screen switch carries it across through syncDanmakuStatus, so
     * hiding comments in one view hides them in the other.
     */
    private var isDanmakuOn=true //弹幕是否打开
    
    /**
     * Both the resolution picker and the full-screen handover keep this in step, so the picker's
     * current entry matches what is actually playing.
     */
    private var currentResolutionUrl: ResolutionUrl?=null
    private var resolutionView: TextView? = null
    private var speedView: TextView? = null
    
    /**
     * Fires only for the bottom bar of the non-full-screen player, and only when its visibility
     * really changes; see setViewShowState.
     */
    var mOnBottomBarVisibleListener: OnBottomBarVisibleListener?=null
    private var danmakuContext: DanmakuContext? = null

    var switchVideoTypeDialog: SwitchVideoTypeDialog?=null
    
    var onVideoStartBufferListener: OnVideoStartBufferListener?=null
    /**
     * Stored as a Double so it can be printed straight into labels such as "1.5X" and matched
     * against the picker's entries.
     */
    private var currentSpeed = 1.0
    /**
     * Set only in resolveFullVideoShow; the pickers write their new choice here as well, so the
     * full-screen copy stays current.
     */
    private var fullScreenVideoPlayer:VideoPlayer?=null

    /**
     * Comments queued but not yet drawn; danmakuShown removes each one as it appears, so a view
     * switch hands over only the unseen ones.
     */
    private var danmakus: MutableList<String> = mutableListOf()
    /**
     * The full set given to setUpDanMakus, replayed after drawingFinished when isDanmakuCycle is
     * true.
     */
    private var allDanmakus: MutableList<String> = mutableListOf()


    /**
     * With a blank primaryColor, initProgressBar returns at once and the default bar drawables
     * stay.
     */
    constructor(context: Context): this(context,FzPlayerType.VIDEO,"")
    
    /**
     * Runs after the superclass constructor and the property initializers, so the constructor
     * values such as primaryColor, danmakuEnable and resolutionUrls are set by now.
     */
    init {
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        setEnlargeImageRes(R.mipmap.full_screen)
        setShrinkImageRes(R.mipmap.exit_full_screen)
        
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
        // Must be assigned before syncMuteStatus on the next lines, which reads it; the lateinit
        // field would throw if read first.
        videoPlayerSp = context.getSharedPreferences("videoPlayer", Context.MODE_PRIVATE)

        syncMuteStatus()
        initProgressBar(mProgressBar, mBottomProgressBar)
        initDanmakuView()
        initResolutionUrls() // 初始化清晰度列表
        
    }

    override fun getLayoutId(): Int {
        return R.layout.custom_video_layout_standard
    }

    /**
     * Looks up the extra controls in the custom layout and wires their clicks; the mute handler
     * reads the stored flag, flips it and writes it back with commit, so the file is written
     * before the handler returns.
     */
    override fun init(context: Context) {
        super.init(context)
        mute = findViewById(R.id.mute)
        danmakuSwitch =findViewById(R.id.danmakuSwitch)
        mDanmakuView = findViewById(R.id.danmakuView)
        resolutionView = findViewById(R.id.resolution)
        speedView = findViewById(R.id.speed)
        mute?.setOnClickListener {
            if (videoPlayerSp.getBoolean("isNeedMute", false)){
                mute?.setImageResource(R.mipmap.unmute)
                GSYVideoManager.instance().isNeedMute = false
                videoPlayerSp.edit()?.putBoolean("isNeedMute", false)?.commit()
            }else{
                mute?.setImageResource(R.mipmap.mute)
                GSYVideoManager.instance().isNeedMute = true
                videoPlayerSp.edit()?.putBoolean("isNeedMute", true)?.commit()
            }
        }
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
        resolutionView?.setOnClickListener {
            changeResolution()
        }
        speedView?.setOnClickListener {
            changeSpeed()
        }
    }

    /**
     * Gives the draggable bar and the thin bottom bar the same look, each with its own drawables,
     * because a drawable instance keeps its own level and bounds and cannot serve two bars.
     */
    private fun initProgressBar(seekBar: SeekBar, progressBar: ProgressBar) {
        if (primaryColor.isNullOrBlank()) return
        // 创建带圆角的进度条前景
        val progressDrawable = GradientDrawable().apply {
            // primaryColor is expected as hex without the hash; for example "FF5722" becomes
            // "#FF5722". A blank value never gets here because of the early return.
            setColor(Color.parseColor("#$primaryColor"))
            cornerRadius = 5f // 设置圆角半径
        }
        // The clip drawable shows only the share of its width given by its level, so the coloured
        // layer grows from the left as progress rises, while the grey layer below it keeps the
        // full width.
        val progressClipDrawable = ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        // 设置背景为半透明灰色
        val backgroundDrawable = GradientDrawable().apply {
            setColor(Color.parseColor("#cc999999"))
            cornerRadius = 5f // 设置圆角半径
        }
        val layerDrawable = LayerDrawable(arrayOf(backgroundDrawable, progressClipDrawable))
        seekBar.progressDrawable = layerDrawable

        // 创建带圆角的进度条前景
        val progressDrawable2 = GradientDrawable().apply {
            setColor(Color.parseColor("#$primaryColor"))
            cornerRadius = 5f // 设置圆角半径
        }
        val progressClipDrawable2 = ClipDrawable(progressDrawable2, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        // 设置背景为半透明灰色
        val backgroundDrawable2 = GradientDrawable().apply {
            setColor(Color.parseColor("#cc999999"))
            cornerRadius = 5f // 设置圆角半径
        }
        val layerDrawable2 = LayerDrawable(arrayOf(backgroundDrawable2, progressClipDrawable2))
        progressBar.progressDrawable = layerDrawable2
    }

    /**
     * Ignores an empty string and the literal text "null"; otherwise it stops and releases the
     * current media before setting up the new url with caching on and starting it.
     */
    fun switchUrl(url: String) {
        if (url.isNotEmpty() && url != "null") {
            getGSYVideoManager().pause()
            getGSYVideoManager().releaseMediaPlayer()
            setUp(url, true, mCachePath, mTitle)
            startPlayLogic()
        }
    }


    /**
     * 锁屏触摸事件
     */
    override fun lockTouchLogic() {
        // Unlocking only swaps the icon; locking also hides every control, so only the lock button
        // can be tapped.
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
     * 开始键的图标改变
     */
    override fun updateStartImage() {
        // Only the playing state shows the pause icon; error and every other state show the play
        // icon.
        val mStartButton = mStartButton
        if (mStartButton is ImageView) {
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    mStartButton.setImageResource(R.mipmap.pause)
                }
                CURRENT_STATE_ERROR -> {
                    mStartButton.setImageResource(R.mipmap.play)
                }
                else -> {
                    mStartButton.setImageResource(R.mipmap.play)
                }
            }
        }
    }

    /**
     * The check runs before super changes the view, so mBottomContainer.visibility still holds the
     * old value and the listener fires only on a real change, not on a repeated show or hide.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        if (view == mBottomContainer && !mIfCurrentIsFullscreen) {
            if (mBottomContainer.visibility != View.VISIBLE && visibility == View.VISIBLE) {
                mOnBottomBarVisibleListener?.onVisible(true)
            } else if (mBottomContainer.visibility == View.VISIBLE && (visibility == View.INVISIBLE || visibility == View.GONE)) {
                mOnBottomBarVisibleListener?.onVisible(false)
            }
        }
        super.setViewShowState(view, visibility)
    }

    /**
     * 开始缓冲时回调
     * */
    override fun setStateAndUi(state: Int) {
        // The state is checked after super applies it, so the listener fires once each time
        // buffering begins.
        super.setStateAndUi(state)
        if (getCurrentState() == CURRENT_STATE_PLAYING_BUFFERING_START) {
            onVideoStartBufferListener?.onVideoStartBuffer()
        }
    }
    
    
    override fun onClickUiToggle() {
        super.onClickUiToggle()
    }

    /**
     * Toggles the controls, then restarts the base player's hide timer so they stay up for a full
     * period after the tap.
     */
    fun onTap(){
        onClickUiToggle()
        restartTimerTask()
    }
    override fun onPrepared() {
        // Applies the stored mute flag before the base prepares playback, so a new video starts
        // already muted or unmuted.
        syncMuteStatus()
        super.onPrepared()
    }

    //同步是否静音
    fun syncMuteStatus(){
        // A missing key counts as not muted.
        val isMute=videoPlayerSp.getBoolean("isNeedMute", false)
        GSYVideoManager.instance().isNeedMute = isMute
        if (isMute){
            mute?.setImageResource(R.mipmap.mute)
        }else{
            mute?.setImageResource(R.mipmap.unmute)
        }
    }

    fun onDoubleTap(){
        touchDoubleUp()
    }
    fun getTopContainer():View{
        return  mTopContainer
    }

    fun setTitle(title:String?){
        // A null title becomes an empty string.
        mTitle=title?:""
    }

    /**
     * For the VIDEO type, the completion UI is drawn here and the completion callback is sent only
     * when this player is the current media listener; other types keep the base behaviour.
     */
    override fun onAutoCompletion() {
       if (mVideoPlayerType==FzPlayerType.VIDEO){
           setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
           changeUiToComplete()
           if (mVideoAllCallBack != null && isCurrentMediaListener) {
               mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this)
           }
       }else{
            super.onAutoCompletion()
       }
    }
    
    // 初始化时设置默认画质
    private fun initResolutionUrls() {
        if (resolutionUrls==null)return
        // Takes the first entry marked default, or else the first in the list.
        currentResolutionUrl = resolutionUrls?.find { it.isDefault }?:resolutionUrls?.get(0)
        //当前清晰度没有url的
        if (currentResolutionUrl?.url.isNullOrEmpty() || currentResolutionUrl?.url=="null") {
        }
    }

    /**
     * Opens a picker with the resolution names; the callback gets the chosen index into
     * resolutionUrls.
     */
    private fun changeResolution() {
        if (resolutionUrls == null) return
        hideDialog()
        switchVideoTypeDialog= SwitchVideoTypeDialog(context)
        switchVideoTypeDialog?.initList("画质",resolutionUrls?.map { it.resolution },currentResolutionUrl?.resolution,{
            currentPosition->
            val nextResolutionUrl=resolutionUrls?.get(currentPosition)
            val nextResolution=resolutionUrls?.get(currentPosition)?.resolution
            if (currentResolutionUrl!=nextResolutionUrl){
                // A pick made while the player is neither playing nor paused changes nothing, not
                // even the label.
                if (mCurrentState==CURRENT_STATE_PLAYING||mCurrentState==CURRENT_STATE_PAUSE){
                    // 切换的时候，拿当前的进度保存
                    val normalUrl =resolutionUrls?.get(currentPosition)?.url.toString()
                    onVideoPause()
                    // The position is saved before releasing, so the new stream can seek back to
                    // it; for example, a switch at 42000 ms restarts the new url at 42000 ms.
                    val seekPosition: Long = mCurrentPosition
                    getGSYVideoManager().releaseMediaPlayer()
                    cancelProgressTimer()
                    hideAllWidget()
                    // Set up, seek and start wait 500 ms after the release, which keeps them apart
                    // from the release just made; the cache settings and title are reused.
                    Handler().postDelayed(
                        Runnable {
                            setUp(
                                normalUrl, mCache, mCachePath, mTitle
                            )
                            setSeekOnStart(seekPosition)
                            startPlayLogic()
                            cancelProgressTimer()
                            hideAllWidget()
                        }, 500L
                    )
                    // The label and the current entry change at once, before the delayed restart,
                    // and are mirrored to the full-screen copy.
                    resolutionView?.text=nextResolution
                    fullScreenVideoPlayer?.resolutionView?.text=nextResolution
                    currentResolutionUrl=nextResolutionUrl
                    fullScreenVideoPlayer?.currentResolutionUrl=nextResolutionUrl
                }
            }else{
                Toast.makeText(context,"已经是 $nextResolution",Toast.LENGTH_LONG).show()
            }
        },)
        switchVideoTypeDialog?.show()
    }
    //切换速度
    private fun changeSpeed(){
        hideDialog()
        switchVideoTypeDialog= SwitchVideoTypeDialog(context)
        switchVideoTypeDialog?.initList("播放速度",playSpeed.toList(),"${currentSpeed}X",{
                currentPosition->
            val newSpeed = playSpeed[currentPosition]
            // Compares by label text: a speed of 1.0 gives "1.0X", so it matches only an entry
            // spelled exactly that way.
            val isSameSpeed="${currentSpeed}X" == newSpeed
            
            if (!isSameSpeed){
                                if (mCurrentState==CURRENT_STATE_PLAYING||mCurrentState==CURRENT_STATE_PAUSE){
                    // Strips the X and parses the rest, so "1.5X" gives 1.5; the label then shows
                    // "1.5X", or "倍速" when the speed is back at 1.0.
                    currentSpeed = newSpeed.replace("X","").toDouble()
                    getCurrentPlayer().setSpeedPlaying(currentSpeed.toFloat(), true);
                    speedView?.text=if (currentSpeed==1.0) "倍速" else "${currentSpeed}X"
                                    fullScreenVideoPlayer?.currentSpeed=currentSpeed
                                }
            }else{
                Toast.makeText(context,"已经是 $newSpeed 倍速",Toast.LENGTH_LONG).show()
            }
            
        },)
        switchVideoTypeDialog?.show()
    }

    /**
     * Builds the end-of-video screen for the VIDEO type: the top bar, bottom bar and start button
     * are shown, loading, thumbnail and the thin progress bar are hidden, and the lock button
     * shows only in full screen when a full-screen lock is wanted.
     */
    private fun changeUiToComplete() {
        hideDialog()
        setViewShowState(mTopContainer, View.VISIBLE)
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE)
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        updateStartImage()
    }

    /**
     * When comments are off, both the view and its switch are hidden; when they are on, the
     * danmaku setup runs only once per instance, because a second call finds danmakuContext
     * already set and returns.
     */
    private fun initDanmakuView() {
        if (!danmakuEnable) {
            mDanmakuView?.visibility = View.GONE
            danmakuSwitch?.visibility = View.GONE
            return
        }
        mDanmakuView?.visibility = View.VISIBLE
        danmakuSwitch?.visibility = View.VISIBLE
        if (danmakuContext!=null)return
        // 设置最大显示行数
        val maxLinesPair = HashMap<Int, Int>()
        // Right-to-left scrolling comments use at most 5 rows; other types have no row limit set
        // here.
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 5
        //滚动弹幕最大显示5行
        // 设置是否禁止重叠
        val overlappingEnablePair = HashMap<Int, Boolean>()
        // Scrolling and top-fixed comments are not allowed to overlap.
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true
        val danmakuAdapter: BaseCacheStuffer.Proxy = DanamakuAdapter(mDanmakuView)
        danmakuContext = DanmakuContext.create()
        danmakuContext?.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
            ?.setDuplicateMergingEnabled(false)
            ?.setScrollSpeedFactor(1.2f)?.setScaleTextSize(1.2F)
            ?.setCacheStuffer(SpannedCacheStuffer(), danmakuAdapter)
            ?.setMaximumLines(maxLinesPair)?.preventOverlapping(overlappingEnablePair)
        // The parser reads a comment file bundled in the app's raw resources; comments added later
        // through addDanmaku come on top of it.
        val regularParser: BaseDanmakuParser = DanmakuParserFactory.createParser(resources.openRawResource(R.raw.comments))
        if (mDanmakuView != null) {
            // Drawing starts in prepared, as soon as the view is ready, so the callback must be
            // set before prepare is called below.
            mDanmakuView?.setCallback(object : DrawHandler.Callback {
                override fun prepared() {
                    mDanmakuView?.start()
                }

                override fun updateTimer(timer: DanmakuTimer) {}
                override fun danmakuShown(danmaku: BaseDanmaku) {
                    //把显示过的弹幕移除
                    danmakus.remove(danmaku.text.toString()) 
                }

                override fun drawingFinished() {
                    // When cycling is on, each time drawing finishes the whole set is queued again
                    // through setUpDanMakus.
                    if (isDanmakuCycle)setUpDanMakus(allDanmakus)
                }
            })
            mDanmakuView?.prepare(regularParser, danmakuContext)
            mDanmakuView?.enableDanmakuDrawingCache(true)
        }
    }

    //开关弹幕
    fun syncDanmakuStatus(enable: Boolean){
        isDanmakuOn=enable
        if (isDanmakuOn) {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_on)
            mDanmakuView?.show()
        } else {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_off)
            mDanmakuView?.hide()
        }
    }
    
    
    
    //设置弹幕
    fun setUpDanMakus(datas: List<String>) {
        // Stores the full list and schedules it on whichever player is on screen: the full-screen
        // copy if one is open, otherwise this one.
        if (!danmakuEnable)return
        // When the full-screen copy is shown, the comments go to it instead of this hidden
        // view.
        if (fullWindowPlayer!=null && fullWindowPlayer is VideoPlayer && fullWindowPlayer!=this){
            (fullWindowPlayer as VideoPlayer).initDanmakus(datas)
            (fullWindowPlayer as VideoPlayer).allDanmakus=datas.toMutableList()
        }else{
            allDanmakus=datas.toMutableList()
            initDanmakus(datas)
        }
    }
    
    /**
     * Does nothing when no list was ever set.
     */
    fun reSetDanMakus() {
        if (allDanmakus.isNotEmpty()){
            setUpDanMakus(allDanmakus)
        }
    }
    
    fun initDanmakus(datas: List<String>) {
        if (!danmakuEnable)return
        danmakus=datas.toMutableList()
        // Comments are spaced 700 ms apart from the view's current time, or from 1000 ms if there
        // is no view; for example, at 5000 ms three strings are due at 5000, 5700 and 6400 ms.
        var bgDelay = 700L
        datas.forEachIndexed { index, s ->
            addDanmaku(mDanmakuView,true, s, (mDanmakuView?.currentTime ?: 1000L) + (index * bgDelay))
        }
    }

    fun insertDanmaku(danmakuStr: String) {
        if (!danmakuEnable)return
        // A single comment due 700 ms ahead, drawn in green because isSelf is true, apart from the
        // white ones added by initDanmakus.
        addDanmaku(mDanmakuView,true, danmakuStr, (mDanmakuView?.currentTime ?: 1000L) + 700,true)
    }
    
    private fun addDanmaku(danmakuView: DanmakuView?,islive: Boolean, danmakuStr: String, time: Long,isSelf:Boolean=false) {
        // Returns quietly if the context was never built (comments disabled) or there is no view.
        val danmaku: BaseDanmaku? = danmakuContext?.mDanmakuFactory?.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
        if (danmaku==null || danmakuView==null)return
        //            这是基本弹幕设置，需要根据后台传输参数样式设置
        danmaku.text = danmakuStr
        danmaku.padding = 10
        danmaku.priority = 0
        danmaku.isLive = islive
        // 是否是直播弹幕
        danmaku.time = time
        // 14 dp converted to pixels, so the text looks the same size at any screen density.
        danmaku.textSize = Utils.dip2px(mContext, 14f).toFloat()
        danmaku.textColor =if (isSelf) Color.GREEN else Color.WHITE
        //设置字体颜色
        danmakuView.addDanmaku(danmaku)
    }
    //弹幕暂停
    fun danmakuOnPause() {
        // Pausing or resuming an unprepared view is skipped; resume also needs the view to be
        // paused.
        if (mDanmakuView != null && mDanmakuView?.isPrepared == true) {
            mDanmakuView?.pause()
        }
    }

    //弹幕恢复
    fun danmakuOnResume() {
        if (mDanmakuView != null && mDanmakuView?.isPrepared == true && mDanmakuView?.isPaused == true) {
            mDanmakuView?.resume()
        }
    }
    //弹幕销毁
    private fun danmakuRelease() {
        // Released once prepared, whether running or paused.
        if (mDanmakuView != null && mDanmakuView?.isPrepared == true) {
            mDanmakuView?.release();
        }
    }
    /**
     * These overrides keep the comments in step with the video, so scrolling stops on pause and
     * stops for good on release.
     */
    override fun onVideoPause() {
        super.onVideoPause()
        danmakuOnPause()
    }

    override fun onVideoResume() {
        super.onVideoResume()
        danmakuOnResume()

    }

    override fun release() {
        super.release()
        danmakuRelease();
    }

    /**
     * After the base builds the full-screen copy, this instance's settings and comment lists are
     * copied onto it before initDanmakuView, which needs danmakuEnable already set on the copy.
     */
    override fun resolveFullVideoShow(context: Context?, gsyVideoPlayer: GSYBaseVideoPlayer?, frameLayout: FrameLayout?) {
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout)
        if (gsyVideoPlayer==null || gsyVideoPlayer !is VideoPlayer)return
        fullScreenVideoPlayer =gsyVideoPlayer
        fullScreenVideoPlayer?.primaryColor=primaryColor
        fullScreenVideoPlayer?.resolutionUrls = resolutionUrls
        fullScreenVideoPlayer?.currentResolutionUrl = currentResolutionUrl
        fullScreenVideoPlayer?.currentSpeed = currentSpeed
        fullScreenVideoPlayer?.onVideoStartBufferListener = onVideoStartBufferListener
        // Without cycling, the full list is not needed there; only the pending list is handed over
        // below.
        if (isDanmakuCycle) fullScreenVideoPlayer?.allDanmakus = allDanmakus

        //全屏播放器 传递
        fullScreenVideoPlayer?.danmakuEnable=danmakuEnable
        fullScreenVideoPlayer?.isDanmakuCycle=isDanmakuCycle
        fullScreenVideoPlayer?.initProgressBar(fullScreenVideoPlayer?.mProgressBar!!, fullScreenVideoPlayer?.mBottomProgressBar!!)
        fullScreenVideoPlayer?.initDanmakuView()
        if (fullScreenVideoPlayer?.currentResolutionUrl!=null){
            fullScreenVideoPlayer?.resolutionView?.text=fullScreenVideoPlayer?.currentResolutionUrl?.resolution
            fullScreenVideoPlayer?.resolutionView?.visibility=View.VISIBLE
        }
        // The speed button is shown in full screen only when speedEnable is true; the resolution
        // button only when a current resolution exists.
        if (speedEnable){
            fullScreenVideoPlayer?.speedView?.visibility=View.VISIBLE
            fullScreenVideoPlayer?.speedView?.text=if (currentSpeed==1.0) "倍速" else "${currentSpeed}X"
        }
        fullScreenVideoPlayer?.syncDanmakuStatus(isDanmakuOn)
        // Waits 700 ms so the copy's danmaku view has time to prepare; it then matches the paused
        // or playing state and re-adds only the unseen comments, or restarts the full cycle when
        // none are pending.
        fullScreenVideoPlayer?.mDanmakuView?.postDelayed({
            if (currentState==CURRENT_STATE_PAUSE){
                gsyVideoPlayer.mDanmakuView?.pause()
            }else{
                gsyVideoPlayer.mDanmakuView?.resume()
            }
            //全屏播放器 弹幕传送 有弹幕
            if (danmakus.isNotEmpty()) {
                gsyVideoPlayer.initDanmakus(danmakus)
            } else {
                //循环播放 弹幕已经处理
                if (isDanmakuCycle) gsyVideoPlayer.setUpDanMakus(gsyVideoPlayer.allDanmakus)
            }
        }, 700)
    }

    /**
     * 退出全屏后 小播放器 兼容处理
     */
    override fun resolveNormalVideoShow(oldF: View?, vp: ViewGroup?, gsyVideoPlayer: GSYVideoPlayer?) {
        // Brings settings back from the closing full-screen copy, then hides its speed and
        // resolution buttons; a player that is not a VideoPlayer gets only the base handling.
        hideDialog()
        if (gsyVideoPlayer==null || gsyVideoPlayer !is VideoPlayer) {
            super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
            return
        }
        // Read before the base restores the small view, so the full-screen copy's pending comments
        // are not lost.
        val danmakuStrs = gsyVideoPlayer.danmakus
        syncDanmakuStatus(gsyVideoPlayer.isDanmakuOn)
        danmakuEnable=gsyVideoPlayer.danmakuEnable
        currentResolutionUrl=gsyVideoPlayer.currentResolutionUrl
        currentSpeed=gsyVideoPlayer.currentSpeed
        if (isDanmakuCycle) {allDanmakus=gsyVideoPlayer.allDanmakus}
        initDanmakuView()
        
        gsyVideoPlayer.speedView?.visibility=View.GONE
        gsyVideoPlayer.resolutionView?.visibility=View.GONE
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
        // After 700 ms the small view clears what it showed before, refills from the handed-back
        // list (or the cycle list when that is empty), and then matches the paused or playing
        // state.
        mDanmakuView?.postDelayed({
            mDanmakuView?.pause()
            mDanmakuView?.removeAllDanmakus(false)
            if (danmakuStrs.isNotEmpty()) initDanmakus(danmakuStrs)else if (isDanmakuCycle) setUpDanMakus(allDanmakus)
            //暂停状态下保持暂停
            if (currentState==CURRENT_STATE_PAUSE){
                mDanmakuView?.pause()
            }else{
                //播放
                mDanmakuView?.resume()
            }
        }, 700)
            
    }
    
    /**
     * Called before any new picker and before view switches, so at most one picker is shown and
     * none is left open across a switch.
     */
    private fun hideDialog(){
        if (switchVideoTypeDialog?.isShowing()==true){
            switchVideoTypeDialog?.dismiss()
        }
    }

    /**
     * Reads the position from the player manager; if that throws, it returns 0.
     */
    fun getCurrentPosition():Int{
        var position:Int
        try {
            position=getGSYVideoManager().currentPosition.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
        // If the manager reports 0 but a position was saved, the saved one is used; for example, a
        // saved 42000 ms is returned instead of 0.
        if(position==0 && mCurrentPosition>0 ){
            position = mCurrentPosition.toInt()
        }
        return position
    }
}
