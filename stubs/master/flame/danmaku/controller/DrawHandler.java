// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the main-looper Handler that drives a
// DanmakuView's clock, and the Callback through which the view reports.
package master.flame.danmaku.controller;

import android.os.Handler;
import android.os.Looper;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler extends Handler {
    public DrawHandler() {
        super(Looper.getMainLooper());
    }

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
