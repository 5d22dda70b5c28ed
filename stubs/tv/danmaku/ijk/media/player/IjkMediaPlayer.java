// Stand-in for ijkplayer (tv.danmaku.ijk.media.player): only its log level constant.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;

    private IjkMediaPlayer() {}
}
