// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): what a manager tells the player it plays for.
// onCompletion: the manager was released or another player took it over.
package com.shuyu.gsyvideoplayer.listener;

/**
 * No buffering, seek-complete or video-size callbacks here, unlike the library's listener.
 */
public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoPause();

    void onVideoResume();

    void onBackFullscreen();
}
