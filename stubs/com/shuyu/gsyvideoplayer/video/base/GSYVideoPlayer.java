// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player view. It inflates getLayoutId(),
// binds the standard views by their ids, runs the play state machine over its manager
// (getGSYVideoManager()), tells the VideoAllCallBack of each step, updates the progress every 300 ms,
// hides the controls 2.5 s after they show, and on the surface takes a tap (controls), a double tap
// (play or pause) and a horizontal drag (seek). Full screen shows a copy of the same class, made through
// its (Context) constructor, in a frame over the activity's content; the copy plays on until it is taken
// away, and its play state comes back to this player.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

import java.io.File;
import java.util.Locale;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements GSYMediaPlayerListener,
        IGSYSurfaceListener, MeasureHelper.MeasureFormVideoParamsListener {
    public static final int CURRENT_STATE_NORMAL = 0, CURRENT_STATE_PREPAREING = 1, CURRENT_STATE_PLAYING = 2,
            CURRENT_STATE_PLAYING_BUFFERING_START = 3, CURRENT_STATE_PAUSE = 5,
            CURRENT_STATE_AUTO_COMPLETE = 6, CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected int mCurrentState = -1, mPlayPosition = -22, mRotate, mMode;
    protected String mTitle = "", mOriginUrl, mPlayTag = "";
    protected boolean mCache, mIfCurrentIsFullscreen, mLockCurScreen, mNeedLockFull, mChangePosition;
    protected File mCachePath;
    protected long mCurrentPosition;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYRenderView mTextureView;
    protected Object mEffectFilter, mRenderer;
    protected float[] mMatrixGL;
    protected View mStartButton, mLoadingProgressBar;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected ViewGroup mTopContainer, mBottomContainer, mThumbImageViewLayout, mTextureViewContainer;
    protected ImageView mLockScreen, mBackButton, mFullscreenButton;
    protected TextView mCurrentTimeTextView, mTotalTimeTextView, mTitleTextView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsTouchWiget = true, mLockLand, mPauseBeforePrepared;
    private int mEnlargeImageRes, mShrinkImageRes, mTouchSlop;
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private long mSeekOnStart, mDownPosition, mSeekTimePosition;
    private float mSpeed = 1, mDownX, mDownY;
    private GestureDetector mGestureDetector;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING) return;
            if (!mChangePosition) showProgress(getGSYVideoManager().getCurrentPosition());
            mHandler.postDelayed(this, 300);
        }
    };

    private final Runnable mDismissTask = () -> {
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
            hideAllWidget();
            setViewShowState(mLockScreen, GONE);
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    protected abstract int getLayoutId();

    public abstract void onClickUiToggle();

    protected abstract void hideAllWidget();

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToCompleteShow();

    protected abstract void changeUiToError();

    protected void init(Context context) {
        mContext = context;
        inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mProgressBar = findViewById(R.id.progress);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mLoadingProgressBar = findViewById(R.id.loading);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mLockScreen = findViewById(R.id.lock_screen);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mTitleTextView = findViewById(R.id.title);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mTextureViewContainer = findViewById(R.id.surface_container);
        onClick(mStartButton, v -> clickStartIcon());
        onClick(mThumbImageViewLayout, v -> {
            if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) return;
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
            startPlayLogic();
        });
        onClick(mLockScreen, v -> lockTouchLogic());
        onClick(mFullscreenButton, v -> {
            if (mIfCurrentIsFullscreen) backFromFull(mContext);
            else startWindowFullscreen(mContext, true, true);
        });
        onClick(mBackButton, v -> {
            if (mIfCurrentIsFullscreen) backFromFull(mContext);
        });
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mDismissTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                long duration = getGSYVideoManager().getDuration();
                if (duration > 0 && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                    mCurrentPosition = seekBar.getProgress() * duration / seekBar.getMax();
                    getGSYVideoManager().seekTo(mCurrentPosition);
                }
                startDismissControlViewTimer();
            }
        });
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickUiToggle();
                startDismissControlViewTimer();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLocked()) touchDoubleUp();
                return true;
            }
        });
        if (mTextureViewContainer != null) mTextureViewContainer.setOnTouchListener((v, e) -> touchSurface(e));
    }

    private static void onClick(View view, OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    private boolean isLocked() {
        return mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull;
    }

    private boolean touchSurface(MotionEvent e) {
        int action = e.getActionMasked();
        if (!isLocked() && action == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mChangePosition = false;
        } else if (!isLocked() && action == MotionEvent.ACTION_MOVE) {
            float deltaX = e.getX() - mDownX;
            long duration = getGSYVideoManager().getDuration();
            if (!mChangePosition && (mIsTouchWiget || mIfCurrentIsFullscreen) && duration > 0
                    && Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(e.getY() - mDownY)
                    && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                mChangePosition = true;
                mDownPosition = getGSYVideoManager().getCurrentPosition();
            }
            if (mChangePosition) {
                mSeekTimePosition = Math.max(0, Math.min(duration,
                        mDownPosition + (long) (deltaX * duration / Math.max(getWidth(), 1))));
                showProgressDialog(deltaX, stringForTime(mSeekTimePosition), (int) mSeekTimePosition,
                        stringForTime(duration), (int) duration);
            }
        } else if (!isLocked() && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            touchSurfaceUp();
        }
        mGestureDetector.onTouchEvent(e);
        return true;
    }

    /** Ends a touch on the surface: a horizontal drag seeks to where it was shown. */
    protected void touchSurfaceUp() {
        if (mChangePosition) {
            getGSYVideoManager().seekTo(mSeekTimePosition);
            mCurrentPosition = mSeekTimePosition;
            dismissProgressDialog();
        }
        mChangePosition = false;
    }

    protected void touchDoubleUp() {
        clickStartIcon();
    }

    /**
     * The library also swaps the lock button's picture between locked and unlocked; here the
     * picture stays as the layout set it.
     */
    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        if (mLockCurScreen) hideAllWidget();
    }

    /** Shows the drag's seek position on the progress bar and the current time. */
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime,
                                      int totalTimeDuration) {
        if (mProgressBar != null && totalTimeDuration > 0) {
            mProgressBar.setProgress((int) ((long) seekTimePosition * mProgressBar.getMax() / totalTimeDuration));
        }
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(seekTime);
    }

    // Hooks for subclasses: this stand-in has no dialog windows and no brightness, volume or network
    // gestures, so by default they show nothing.
    protected void dismissProgressDialog() {}

    protected void showBrightnessDialog(float percent) {}

    protected void dismissBrightnessDialog() {}

    protected void showVolumeDialog(float deltaY, int volumePercent) {}

    protected void dismissVolumeDialog() {}

    protected void showWifiDialog() {}

    /** The TextureView keeps its last frame while paused, so no cover picture is needed. */
    protected void updatePauseCover() {}

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Unlike the library's setUp, which returns whether it took the url, this one returns nothing
     * and always resets the player to the normal state.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mOriginUrl = url;
        // cacheWithPlay and cachePath are only kept and passed on to copies; the library plays
        // through a local cache proxy when cacheWithPlay is set, while nothing is cached here.
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    /** MediaPlayer keeps the pitch at any speed, so soundTouch changes nothing. */
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        mSpeed = speed;
        getGSYVideoManager().setSpeed(speed);
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        mEnlargeImageRes = enlargeImageRes;
        updateFullscreenImage();
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        mShrinkImageRes = shrinkImageRes;
        updateFullscreenImage();
    }

    private void updateFullscreenImage() {
        int res = mIfCurrentIsFullscreen ? mShrinkImageRes : mEnlargeImageRes;
        if (mFullscreenButton != null && res != 0) mFullscreenButton.setImageResource(res);
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    protected GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    protected int getFullId() {
        return GSYVideoManager.FULLSCREEN_ID;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            startProgressTimer();
            startDismissControlViewTimer();
        } else if (state != CURRENT_STATE_PLAYING_BUFFERING_START) {
            cancelProgressTimer();
            if (state != CURRENT_STATE_PREPAREING) mHandler.removeCallbacks(mDismissTask);
        }
        if (state == CURRENT_STATE_AUTO_COMPLETE) showProgress(getGSYVideoManager().getDuration());
        showStateUi();
    }

    /** Shows the controls as the current state has them. */
    protected void showStateUi() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL: changeUiToNormal(); break;
            case CURRENT_STATE_PREPAREING: changeUiToPreparingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_PLAYING_BUFFERING_START: changeUiToPlayingBufferingShow(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseShow(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteShow(); break;
            case CURRENT_STATE_ERROR: changeUiToError(); break;
            default: break;
        }
    }

    private void startProgressTimer() {
        cancelProgressTimer();
        mHandler.post(mProgressTask);
    }

    protected void cancelProgressTimer() {
        mHandler.removeCallbacks(mProgressTask);
    }

    protected void startDismissControlViewTimer() {
        mHandler.removeCallbacks(mDismissTask);
        mHandler.postDelayed(mDismissTask, 2500);
    }

    protected void restartTimerTask() {
        startProgressTimer();
        startDismissControlViewTimer();
    }

    /**
     * The library also fills the bars' secondary progress with the buffered share; here only the
     * play position is shown.
     */
    private void showProgress(long position) {
        long duration = getGSYVideoManager().getDuration();
        mCurrentPosition = position;
        if (mProgressBar != null && !mProgressBar.isPressed()) {
            mProgressBar.setProgress(duration > 0 ? (int) (position * mProgressBar.getMax() / duration) : 0);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(duration > 0 ? (int) (position * mBottomProgressBar.getMax() / duration) : 0);
        }
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(stringForTime(position));
        if (mTotalTimeTextView != null) mTotalTimeTextView.setText(stringForTime(duration));
    }

    private static String stringForTime(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public void startPlayLogic() {
        prepareVideo();
        startDismissControlViewTimer();
    }

    /** Takes the manager over (the player it played for goes back to normal) and prepares the url. */
    protected void prepareVideo() {
        // The library also requests audio focus before preparing; no audio focus is requested
        // here.
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (manager.listener() != null && manager.listener() != this) manager.listener().onCompletion();
        manager.setListener(this);
        mPauseBeforePrepared = false;
        initTexture();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(mOriginUrl);
    }

    private void initTexture() {
        if (mTextureViewContainer == null) return;
        mTextureViewContainer.removeAllViews();
        addTextureView();
    }

    protected void addTextureView() {
        mTextureView = new GSYRenderView();
        mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL,
                mRenderer, mMode);
    }

    protected void clickStartIcon() {
        // The library first shows the Wi-Fi dialog for a network url when the device is not on
        // Wi-Fi; here showWifiDialog is never called and a start prepares at once.
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack == null) return;
            if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickStopFullscreen(mOriginUrl, mTitle, this);
            else mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
            if (mVideoAllCallBack == null) return;
            if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickResumeFullscreen(mOriginUrl, mTitle, this);
            else mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (mSeekOnStart > 0) {
            manager.seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        if (mTextureViewContainer != null && mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.getChildAt(0).requestLayout();
        }
        if (mPauseBeforePrepared) {
            mPauseBeforePrepared = false;
            setStateAndUi(CURRENT_STATE_PAUSE);
            return;
        }
        manager.start();
        if (mSpeed != 1) manager.setSpeed(mSpeed);
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (mTextureViewContainer != null) mTextureViewContainer.removeAllViews();
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    @Override
    public void onInfo(int what, int extra) {
        // Only buffering start and end are handled here; the library also turns the render view
        // when the player reports a rotation change.
        if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END
                && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Pauses playback; asked while preparing, the video stays paused once prepared. */
    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        } else if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            mCurrentPosition = getGSYVideoManager().getCurrentPosition();
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    /** Resumes a paused video, with seek from the position it was paused at. */
    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (seek && mCurrentPosition > 0) manager.seekTo(mCurrentPosition);
        manager.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        if (isCurrentMediaListener()) releaseVideos();
    }

    protected void releaseVideos() {
        GSYVideoManager.instance().releaseAll();
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(surface);
    }

    @Override
    public void onSurfaceDestroyed(Surface surface) {
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(null);
    }

    @Override
    public int getCurrentVideoWidth() {
        return getGSYVideoManager().getVideoWidth();
    }

    @Override
    public int getCurrentVideoHeight() {
        return getGSYVideoManager().getVideoHeight();
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        View frame = ((Activity) mContext).findViewById(getFullId());
        return frame == null ? null : (GSYVideoPlayer) ((ViewGroup) frame).getChildAt(0);
    }

    /** The full-screen copy while it shows, else this player. */
    public GSYVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    /** A copy of this player of the same class, with its video, state and callback; it plays on. */
    private GSYVideoPlayer copyPlayer(Context context, boolean fullscreen) {
        GSYVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        copy.mIfCurrentIsFullscreen = fullscreen;
        copy.mPlayPosition = mPlayPosition;
        copy.mPlayTag = mPlayTag;
        copy.setUp(mOriginUrl, mCache, mCachePath, mTitle);
        copy.mVideoAllCallBack = mVideoAllCallBack;
        copy.mNeedLockFull = mNeedLockFull;
        copy.mIsTouchWiget = mIsTouchWiget;
        copy.mEnlargeImageRes = mEnlargeImageRes;
        copy.mShrinkImageRes = mShrinkImageRes;
        copy.updateFullscreenImage();
        copy.mSpeed = mSpeed;
        GSYVideoViewBridge manager = getGSYVideoManager();
        manager.setLastListener(this);
        if (manager.listener() == this) manager.setListener(copy);
        copy.initTexture();
        copy.setStateAndUi(mCurrentState);
        copy.showProgress(mCurrentPosition);
        return copy;
    }

    /**
     * The library hides the action bar and status bar as actionBar and statusBar ask; both are
     * ignored here, and the frame covers only the activity's content view.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = (Activity) context;
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (content.findViewById(getFullId()) != null && manager.lastListener() != null) {
            manager.lastListener().onBackFullscreen();
        }
        View old = content.findViewById(getFullId());
        if (old != null) content.removeView(old);
        mHandler.removeCallbacksAndMessages(null);
        GSYVideoPlayer copy = copyPlayer(context, true);
        FrameLayout frame = new FrameLayout(context);
        frame.setId(getFullId());
        frame.setBackgroundColor(Color.BLACK);
        frame.addView(copy, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mLockLand) {
            mOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        resolveFullVideoShow(context, copy, frame);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, copy);
        return copy;
    }

    /** Shows the frame that holds the full-screen copy over the activity's content. */
    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        content.addView(frameLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A small copy at the bottom end of the activity's content, which plays on. */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored here, and unlike the library's small window, which
        // can be dragged, this copy stays fixed at the bottom end.
        GSYVideoPlayer small = copyPlayer(mContext, false);
        ViewGroup content = ((Activity) mContext).findViewById(android.R.id.content);
        content.addView(small, new FrameLayout.LayoutParams(size.x, size.y, Gravity.END | Gravity.BOTTOM));
        return small;
    }

    public boolean backFromFull(Context context) {
        return GSYVideoManager.backFromWindowFull(context);
    }

    /** Takes this player's full-screen copy away; this player goes on in the copy's state. */
    @Override
    public void onBackFullscreen() {
        Activity activity = (Activity) mContext;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View oldF = content.findViewById(getFullId());
        resolveNormalVideoShow(oldF, content, oldF == null ? null : (GSYVideoPlayer) ((ViewGroup) oldF).getChildAt(0));
        if (mLockLand) activity.setRequestedOrientation(mOrientation);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && vp != null) vp.removeView(oldF);
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.mHandler.removeCallbacksAndMessages(null);
            mCurrentState = gsyVideoPlayer.mCurrentState;
            mOriginUrl = gsyVideoPlayer.mOriginUrl;
            mCurrentPosition = gsyVideoPlayer.mCurrentPosition;
            mSpeed = gsyVideoPlayer.mSpeed;
            if (manager.listener() == gsyVideoPlayer) manager.setListener(this);
        }
        manager.setLastListener(null);
        initTexture();
        setStateAndUi(mCurrentState);
        showProgress(mCurrentPosition);
    }
}
