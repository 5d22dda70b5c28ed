// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the manager base. One android.media.MediaPlayer
// plays for one player at a time (the listener), which hears each step; a failed setDataSource is a play
// error like the player's own errors.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class GSYVideoBaseManager implements GSYVideoViewBridge {
    private MediaPlayer mPlayer;
    private boolean mPrepared, mNeedMute;
    private Surface mSurface;
    private GSYMediaPlayerListener mListener, mLastListener;

    @Override
    public GSYMediaPlayerListener listener() {
        return mListener;
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public GSYMediaPlayerListener lastListener() {
        return mLastListener;
    }

    @Override
    public void setLastListener(GSYMediaPlayerListener lastListener) {
        mLastListener = lastListener;
    }

    /**
     * The library's prepare also takes headers, looping, speed and cache settings; this one takes
     * only the url, so the video never loops and a speed is applied afterwards through setSpeed.
     */
    @Override
    public void prepare(String url) {
        releaseMediaPlayer();
        MediaPlayer player = mPlayer = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mListener != null) mListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            if (mListener != null) mListener.onAutoCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            error(what, extra);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mListener != null) mListener.onInfo(what, extra);
            return true;
        });
        if (mSurface != null) player.setSurface(mSurface);
        setNeedMute(mNeedMute);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void error(int what, int extra) {
        releaseMediaPlayer();
        if (mListener != null) mListener.onError(what, extra);
    }

    private boolean ready() {
        return mPlayer != null && mPrepared;
    }

    @Override
    public void start() {
        if (ready()) mPlayer.start();
    }

    @Override
    public void pause() {
        if (isPlaying()) mPlayer.pause();
    }

    public void stop() {
        if (ready()) mPlayer.stop();
        mPrepared = false;
    }

    @Override
    public boolean isPlaying() {
        return ready() && mPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (ready()) mPlayer.seekTo((int) time);
    }

    @Override
    public long getCurrentPosition() {
        return ready() ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return ready() ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return ready() ? mPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return ready() ? mPlayer.getVideoHeight() : 0;
    }

    /** A new speed on a prepared MediaPlayer starts it, so a paused one is paused again. */
    @Override
    public void setSpeed(float speed) {
        if (!ready()) return;
        boolean playing = mPlayer.isPlaying();
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        if (!playing) mPlayer.pause();
    }

    @Override
    public void setDisplay(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) mPlayer.setSurface(surface);
    }

    /**
     * The library hands back its kernel's own player manager; here the returned manager's
     * releaseSurface only detaches the display through setDisplay(null).
     */
    public IPlayerManager getCurPlayerManager() {
        return () -> setDisplay(null);
    }

    public boolean isNeedMute() {
        return mNeedMute;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
        float volume = needMute ? 0f : 1f;
        if (mPlayer != null) mPlayer.setVolume(volume, volume);
    }

    @Override
    public void releaseMediaPlayer() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mPrepared = false;
    }

    /** Releases the media player; the player it played for goes back to its normal state. */
    public void releaseAll() {
        GSYMediaPlayerListener listener = mListener;
        mListener = null;
        releaseMediaPlayer();
        if (listener != null) listener.onCompletion();
    }

    /** Takes away the full-screen copy shown under fullId; true if one was shown. */
    public boolean quitFullscreen(Context context, int fullId) {
        if (!(context instanceof Activity) || ((Activity) context).findViewById(fullId) == null
                || mLastListener == null) return false;
        mLastListener.onBackFullscreen();
        return true;
    }
}
