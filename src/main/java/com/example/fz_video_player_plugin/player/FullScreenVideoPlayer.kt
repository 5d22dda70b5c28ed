/*
 * A GSYVideoPlayer subclass with its own layout, a small play/pause button, a close button and a
 * mute toggle. The mute choice is saved under "isNeedMute" in the "videoPlayer" preferences and is
 * applied again to GSYVideoManager each time a video is prepared. An optional hex primary colour
 * tints the seek bar. The gesture dialogs for brightness, seek and volume and the Wi-Fi dialog are
 * empty, so they never appear. Each playback state has a "show" set and a "clear" set of view
 * visibilities; onClickUiToggle switches between them depending on whether the bottom container is
 * visible, and most sets end by calling updateStartImage so the small button matches the current
 * state.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import com.example.fz_video_player_plugin.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import moe.codeest.enviews.ENDownloadView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

@Suppress("deprecation", "DEPRECATION")
open class FullScreenVideoPlayer(
    context: Context,
    private val primaryColor: String?,
) : GSYVideoPlayer(context) {

    private lateinit var videoPlayerSp: SharedPreferences
    private var smallPause: View? = null
    private var smallClose: View? = null
    private var mute: ImageView? = null
    /**
     * Set by the owner of the player; while it is null, tapping the close button does nothing.
     */
    var mOnCloseTapListener: OnCloseTapListener? = null

    /**
     * Passing an empty colour makes initProgressBar return early, so the seek bar keeps the look
     * defined in the layout.
     */
    constructor(
        context: Context
    ) : this(context, "")

    override fun getLayoutId(): Int {
        return R.layout.full_video_layout_standard
    }

    /**
     * Reads the saved mute flag and styles the seek bar; the mute icon is only updated if the mute
     * view has already been found.
     */
    init {
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        videoPlayerSp = context.getSharedPreferences("videoPlayer",Context.MODE_PRIVATE)
        syncMuteStatus()
        initProgressBar()
    }

    /**
     * Looks up the custom controls after the base class has initialised, and wires up the click
     * handlers. The preferences are read only when the mute button is tapped, not here.
     */
    override fun init(context: Context?) {
        super.init(context)
        smallPause = findViewById(R.id.small_pause)
        smallClose = findViewById(R.id.small_close)
        smallPause?.setOnClickListener {
            clickStartIcon()
        }
        smallClose?.setOnClickListener {
            mOnCloseTapListener?.run{
                onCloseTap()
            }
        }
        mute = findViewById(R.id.mute)
        mute?.setOnClickListener {
            // The stored flag holds the current state, so a tap inverts it: the icon, the manager
            // flag and the preference are all switched together. commit() writes the preference
            // synchronously.
            if (videoPlayerSp.getBoolean("isNeedMute", false)) {//true表示需要静音操作
                mute?.setImageResource(R.mipmap.unmute)
                GSYVideoManager.instance().setNeedMute(false)
                videoPlayerSp.edit()?.putBoolean("isNeedMute", false)?.commit()
            } else {
                mute?.setImageResource(R.mipmap.mute)
                GSYVideoManager.instance().setNeedMute(true)
                videoPlayerSp.edit()?.putBoolean("isNeedMute", true)?.commit()
            }
        }

    }

    /**
     * Builds a two-layer progress drawable: a fixed-colour track at the bottom and, above it, the
     * primary colour wrapped in a horizontal ClipDrawable anchored left. The clip layer shows only
     * as much of the bar as its level allows. A blank or null colour leaves the layout's drawable
     * unchanged.
     */
    private fun initProgressBar() {
        if(primaryColor.isNullOrBlank()){
            return
        }
        val gradientDrawable: GradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = 5f
        // primaryColor is expected without the leading '#', for example "ff5500" becomes
        // "#ff5500", in the RRGGBB or AARRGGBB form that parseColor accepts.
        gradientDrawable.setColor(Color.parseColor("#$primaryColor"))
        val mClipDrawable: ClipDrawable = ClipDrawable(
            gradientDrawable,
            Gravity.LEFT,
            ClipDrawable.HORIZONTAL
        )
        val gradientDrawable2: GradientDrawable = GradientDrawable()
        gradientDrawable2.setColor(Color.parseColor("#cc999999"))
        gradientDrawable2.cornerRadius = 5f
        val layerDrawable: LayerDrawable = LayerDrawable(
            arrayOf(
                gradientDrawable2, mClipDrawable
            )
        )
        val seekBar: SeekBar =
            findViewById(R.id.progress) as SeekBar
        seekBar.progressDrawable = layerDrawable
    }


    /**
     * Prepares the current source and starts the timer that later hides the controls.
     */
    override fun startPlayLogic() {
        prepareVideo()
        startDismissControlViewTimer()
    }

    override fun onPrepared() {
        // Applies the stored mute flag again before the base class handles preparation, so each
        // new source follows the user's last choice.
        syncMuteStatus()
        super.onPrepared()
    }

    /**
     * The dialog hooks below are deliberately empty; onDetachedFromWindow's dismiss calls do
     * nothing unless a subclass overrides them.
     */
    override fun showBrightnessDialog(percent: Float) {
    }

    override fun showProgressDialog(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Int,
        totalTime: String?,
        totalTimeDuration: Int
    ) {
    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
    }

    override fun showWifiDialog() {
    }

    override fun dismissBrightnessDialog() {
    }

    override fun dismissProgressDialog() {
    }

    override fun dismissVolumeDialog() {
    }

    /**
     * Sets the visibility directly and ignores null views, so layouts that lack one of the base
     * views do not fail.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        view?.visibility = visibility
    }

    override fun onClickUiToggle() {
        // In locked fullscreen, a tap only shows the lock button and never toggles the other
        // controls.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE)
            return
        }
        // For each handled state, a visible bottom container means the tap hides the controls, and
        // a hidden one means it shows them. For example, a tap while playing with controls shown
        // calls changeUiToPlayingClear. The normal and error states are not handled, so taps do
        // nothing there.
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            if (mBottomContainer != null) {
                if (mBottomContainer.visibility == View.VISIBLE) {
                    changeUiToPrepareingClear()
                } else {
                    changeUiToPreparingShow()
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (mBottomContainer != null) {
                if (mBottomContainer.visibility == View.VISIBLE) {
                    changeUiToPlayingClear()
                } else {
                    changeUiToPlayingShow()
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mBottomContainer != null) {
                if (mBottomContainer.visibility == View.VISIBLE) {
                    changeUiToPauseClear()
                } else {
                    changeUiToPauseShow()
                }
            }
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mBottomContainer != null) {
                if (mBottomContainer.visibility == View.VISIBLE) {
                    changeUiToCompleteClear()
                } else {
                    changeUiToCompleteShow()
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            if (mBottomContainer != null) {
                if (mBottomContainer.visibility == View.VISIBLE) {
                    changeUiToPlayingBufferingClear()
                } else {
                    changeUiToPlayingBufferingShow()
                }
            }
        }

    }

    /**
     * Leaves only the thin bottom progress bar visible.
     */
    override fun hideAllWidget() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
    }

    /**
     * The idle state shows the thumbnail and the start button, and resets the loading animation so
     * it can start again from the beginning.
     */
    override fun changeUiToNormal() {
        Debuger.printfLog("changeUiToNormal")
        setViewShowState(mTopContainer, View.VISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, VISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        updateStartImage()
        val loadingProgressBar = mLoadingProgressBar
        if (loadingProgressBar is ENDownloadView) {
            loadingProgressBar.reset()
        }
    }

    /**
     * The icon reflects the current state: the mute icon when muted and the unmute icon otherwise.
     */
    private fun syncMuteStatus() {
        val isNeedMute = videoPlayerSp.getBoolean("isNeedMute", false)
        GSYVideoManager.instance().setNeedMute(isNeedMute)
        if (isNeedMute) {
            mute?.setImageResource(R.mipmap.mute)
        } else {
            mute?.setImageResource(R.mipmap.unmute)
        }
    }

    /**
     * Replaces the base behaviour: it sets the state, shows the completion controls, and notifies
     * the callback only when this player is the current media listener.
     */
    override fun onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
        changeUiToCompleteShow()
        if (mVideoAllCallBack != null && isCurrentMediaListener) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this)
        }
    }

    /**
     * 切换暂停
     */
    private fun updateStartImage() {
        // smallPause is typed as View, so the icon changes only if the layout supplies an
        // ImageView. The pause icon is shown only while playing; error and every other state show
        // the play icon.
        if (smallPause is ImageView) {
            val imageView = smallPause as ImageView
            when (mCurrentState) {
                GSYVideoPlayer.CURRENT_STATE_PLAYING -> {
                    imageView.setImageResource(R.mipmap.small_pause)
                }
                CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(R.mipmap.small_play)
                }
                else -> {
                    imageView.setImageResource(R.mipmap.small_play)
                }
            }
        }
    }

    /**
     * While preparing, both bars and the loading indicator are visible, and the start button and
     * thumbnail are hidden.
     */
    override fun changeUiToPreparingShow() {
        Debuger.printfLog("changeUiToPreparingShow")
        setViewShowState(mTopContainer, View.VISIBLE)
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.VISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(mLockScreen, View.GONE)
        val loadingProgressBar = mLoadingProgressBar
        if (loadingProgressBar is ENDownloadView) {
            // The animation starts only from STATE_PRE, so repeated calls do not restart it.
            if (loadingProgressBar.currentState == ENDownloadView.STATE_PRE) {
                loadingProgressBar.start()
            }
        }
    }

    /**
     * The top container and start button are left unchanged here; only the bottom bar, loading
     * indicator, thumbnail and lock are set.
     */
    override fun changeUiToPlayingShow() {
        Debuger.printfLog("changeUiToPlayingShow")
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        val loadingProgressBar = mLoadingProgressBar
        if (loadingProgressBar is ENDownloadView) {
            loadingProgressBar.reset()
        }
        updateStartImage()
    }

    /**
     * Same as the playing set, but it also refreshes the pause cover image.
     */
    override fun changeUiToPauseShow() {
        Debuger.printfLog("changeUiToPauseShow")
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        val loadingProgressBar = mLoadingProgressBar
        if (loadingProgressBar is ENDownloadView) {
            loadingProgressBar.reset()
        }
        updateStartImage()
        updatePauseCover()
    }

    /**
     * Shows the loading indicator over the bottom controls, but it does not start the
     * ENDownloadView animation or refresh the small button.
     */
    override fun changeUiToPlayingBufferingShow() {
        Debuger.printfLog("changeUiToPlayingBufferingShow")
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, VISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(mLockScreen, View.GONE)
    }

    /**
     * When playback is complete, the thumbnail, start button and both bars are visible and the
     * loading indicator is hidden.
     */
    override fun changeUiToCompleteShow() {
        Debuger.printfLog("changeUiToCompleteShow")
        setViewShowState(mTopContainer, View.VISIBLE)
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, VISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        updateStartImage()
    }

    /**
     * On error, only the start button (and the lock in locked fullscreen) remains visible; the
     * thumbnail is hidden as well.
     */
    override fun changeUiToError() {
        Debuger.printfLog("changeUiToError")
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        updateStartImage()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissVolumeDialog()
        dismissBrightnessDialog()
    }

    protected open fun changeUiToPrepareingClear() {
        Debuger.printfLog("changeUiToPrepareingClear")
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(mLockScreen, View.GONE)
    }

    /**
     * Hides everything through changeUiToClear, then shows the thin bottom progress bar again so
     * progress stays visible.
     */
    protected open fun changeUiToPlayingClear() {
        Debuger.printfLog("changeUiToPlayingClear")
        changeUiToClear()
        setViewShowState(mBottomProgressBar, View.VISIBLE)
    }

    /**
     * Same as the playing clear set, plus a pause-cover refresh so the paused frame stays drawn.
     */
    protected open fun changeUiToPauseClear() {
        Debuger.printfLog("changeUiToPauseClear")
        changeUiToClear()
        setViewShowState(mBottomProgressBar, View.VISIBLE)
        updatePauseCover()
    }

    /**
     * Shared base for the playing and pause clear sets; every view is hidden, and the lock button
     * is set to GONE.
     */
    protected open fun changeUiToClear() {
        Debuger.printfLog("changeUiToClear")
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(mLockScreen, View.GONE)
    }

    /**
     * Unlike the other clear sets, this one keeps the start button and thumbnail visible, so a
     * finished video can still be replayed.
     */
    protected open fun changeUiToCompleteClear() {
        Debuger.printfLog("changeUiToCompleteClear")
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, VISIBLE)
        setViewShowState(mBottomProgressBar, View.VISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        updateStartImage()
    }

    /**
     * The loading indicator stays visible while buffering even with the controls cleared, and its
     * animation is started only if it is still in STATE_PRE.
     */
    protected open fun changeUiToPlayingBufferingClear() {
        Debuger.printfLog("changeUiToPlayingBufferingClear")
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.VISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.VISIBLE)
        setViewShowState(mLockScreen, View.GONE)
        val loadingProgressBar = mLoadingProgressBar
        if (loadingProgressBar is ENDownloadView) {
            if (loadingProgressBar.currentState == ENDownloadView.STATE_PRE) {
                loadingProgressBar.start()
            }
        }
        updateStartImage()
    }
}
