// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the steps a player reports to the app, each
// with the url and (title, player).
package com.shuyu.gsyvideoplayer.listener;

/**
 * Fewer steps than the library's callback, which also reports small-window, seekbar and touch-seek
 * steps.
 */
public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onClickStartIcon(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickStopFullscreen(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onClickResumeFullscreen(String url, Object... objects);

    void onClickStartThumb(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
