// Stand-in for DanmakuFlameMaster (master.flame.danmaku): draws a danmaku's text; its Proxy hears
// when a danmaku comes on screen (prepareDrawing) and when it leaves (releaseResource).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    public interface Proxy {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        void releaseResource(BaseDanmaku danmaku);
    }

    public Proxy mProxy;

    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float baseline, Paint paint);
}
