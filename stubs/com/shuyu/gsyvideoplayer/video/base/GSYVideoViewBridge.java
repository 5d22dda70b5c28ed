// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): what a player asks of the manager that plays
// for it. The listener is the player the manager reports to; lastListener the player whose copy shows
// in full screen.
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public interface GSYVideoViewBridge {
    GSYMediaPlayerListener listener();

    void setListener(GSYMediaPlayerListener listener);

    GSYMediaPlayerListener lastListener();

    void setLastListener(GSYMediaPlayerListener lastListener);

    void prepare(String url);

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(long time);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setSpeed(float speed);

    void setDisplay(Surface surface);

    void releaseMediaPlayer();
}
