// Stand-in for DanmakuFlameMaster (master.flame.danmaku): display style constants.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_STROKEN = 2;
}
