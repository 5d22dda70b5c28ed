// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the stuffer for text that may be Spanned
// (drawn as its characters).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {
    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float baseline, Paint paint) {
        canvas.drawText(danmaku.text, 0, danmaku.text.length(), left, baseline, paint);
    }
}
