// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a collection of danmaku, as a parser gives it.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
    void addItem(BaseDanmaku item);
}
