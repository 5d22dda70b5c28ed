// Stand-in for DanmakuFlameMaster (master.flame.danmaku): what a danmaku view offers its helpers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakuView {
    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);
}
