// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the display settings a DanmakuView uses
// (stroke, scroll speed, text scale, stuffer and proxy, rows per type) and the danmaku factory.
// Duplicate merging and overlap prevention are accepted but not done: every danmaku shows, each in
// the first free row of its type (rows wrap past the type's maximum).
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public BaseCacheStuffer mCacheStuffer = new SpannedCacheStuffer();
    public float strokeWidth, scrollSpeedFactor = 1, scaleTextSize = 1;
    public Map<Integer, Integer> maxLines = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * Only the stroke style draws an outline here; the library's shadow and projection styles give
     * plain text.
     */
    public DanmakuContext setDanmakuStyle(int style, float value) {
        strokeWidth = style == IDisplayer.DANMAKU_STYLE_STROKEN ? value : 0;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        stuffer.mProxy = proxy;
        mCacheStuffer = stuffer;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maxLines = pairs;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        return this;
    }

    public static class DanmakuFactory {
        public BaseDanmaku createDanmaku(int type) {
            return new BaseDanmaku(type);
        }
    }
}
