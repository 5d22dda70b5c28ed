// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the ijkplayer kernel. Playback here goes
// through android.media.MediaPlayer, so the native ijk log level has nothing to act on.
package com.shuyu.gsyvideoplayer.player;

public final class IjkPlayerManager {
    private IjkPlayerManager() {}

    public static void setLogLevel(int logLevel) {}
}
