// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the view that shows danmaku over a video.
// Its clock is the main looper's uptime since start(), paused time left out (0 before start). While
// it runs and is attached to a window, a DrawHandler ticks every 100 ms: each danmaku whose time the
// clock has passed comes on screen (Callback.danmakuShown) and stays 3800 ms (scrolling ones 3800 ms /
// scroll speed factor); once none is waiting or on screen, Callback.drawingFinished comes once, until
// danmaku are added.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private static final long LIFE = 3800;
    private final DrawHandler handler = new DrawHandler();
    private final Runnable tick = this::tick;
    private final List<BaseDanmaku> waiting = new ArrayList<>();
    private final Map<BaseDanmaku, Integer> onScreen = new LinkedHashMap<>(); // danmaku -> row
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared, started, paused, hidden, finished;
    private long base, pausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Adds the parser's danmaku, then posts Callback.prepared. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        // Parsing runs here on the calling thread and prepared arrives via the main looper,
        // whereas the library parses and reports on its own draw thread.
        for (BaseDanmaku d : parser.parse()) addDanmaku(d);
        handler.post(() -> {
            prepared = true;
            callback.prepared();
        });
    }

    public void start() {
        started = true;
        paused = false;
        base = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        if (!started || paused) return;
        paused = true;
        pausedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (!paused) return;
        paused = false;
        base += SystemClock.uptimeMillis() - pausedAt;
        handler.post(tick);
    }

    public void show() {
        hidden = false;
        invalidate();
    }

    public void hide() {
        hidden = true;
        invalidate();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public long getCurrentTime() {
        return started ? (paused ? pausedAt : SystemClock.uptimeMillis()) - base : 0;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        waiting.add(danmaku);
        waiting.sort(Comparator.comparingLong(d -> d.time));
        finished = false;
    }

    /** Drops the danmaku not yet shown, and with true those on screen too. */
    public void removeAllDanmakus(boolean onScreenToo) {
        waiting.clear();
        if (onScreenToo) expire(Long.MAX_VALUE);
        invalidate();
    }

    public void release() {
        removeAllDanmakus(true);
        // The library also stops its draw thread here; this stub only cancels the tick and clears
        // the flags.
        handler.removeCallbacks(tick);
        prepared = started = paused = false;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        // The library's flag turns on its own danmaku bitmap cache; this stub sets the View's
        // drawing cache instead.
        setDrawingCacheEnabled(enable);
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        // Both arguments are ignored: the whole view redraws and nothing is remeasured, whereas
        // the library remeasures the item when asked.
        invalidate();
    }

    /** The danmaku on screen now, as onDraw draws them (none while hidden). */
    public List<BaseDanmaku> getVisibleDanmakus() {
        return hidden ? new ArrayList<>() : new ArrayList<>(onScreen.keySet());
    }

    private static boolean fixed(BaseDanmaku d) {
        return d.type == BaseDanmaku.TYPE_FIX_TOP || d.type == BaseDanmaku.TYPE_FIX_BOTTOM;
    }

    private long life(BaseDanmaku d) {
        return fixed(d) ? LIFE : (long) (LIFE / config.scrollSpeedFactor);
    }

    private void expire(long now) {
        BaseCacheStuffer.Proxy proxy = config == null ? null : config.mCacheStuffer.mProxy;
        onScreen.keySet().removeIf(d -> {
            if (d.time + life(d) > now) return false;
            if (proxy != null) proxy.releaseResource(d);
            return true;
        });
    }

    private boolean taken(int type, int row) {
        for (Map.Entry<BaseDanmaku, Integer> e : onScreen.entrySet()) {
            if (e.getKey().type == type && e.getValue() == row) return true;
        }
        return false;
    }

    private void tick() {
        long now = getCurrentTime();
        expire(now);
        BaseCacheStuffer.Proxy proxy = config.mCacheStuffer.mProxy;
        while (!waiting.isEmpty() && waiting.get(0).time <= now) {
            BaseDanmaku d = waiting.remove(0);
            int row = 0;
            while (taken(d.type, row)) row++;
            onScreen.put(d, row % config.maxLines.getOrDefault(d.type, Integer.MAX_VALUE));
            if (proxy != null) proxy.prepareDrawing(d, false);
            callback.danmakuShown(d);
        }
        if (waiting.isEmpty() && onScreen.isEmpty() && !finished) {
            finished = true;
            callback.drawingFinished();
        }
        timer.currMillisecond = now;
        callback.updateTimer(timer);
        invalidate();
        if (started && !paused && isAttachedToWindow()) handler.postDelayed(tick, 100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && !paused) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        for (BaseDanmaku d : getVisibleDanmakus()) {
            float size = d.textSize * config.scaleTextSize, line = size + 2 * d.padding;
            paint.setTextSize(size);
            float w = paint.measureText(d.text, 0, d.text.length());
            int row = onScreen.get(d);
            float x = fixed(d) ? (getWidth() - w) / 2 : getWidth() - (getWidth() + w) * (now - d.time) / life(d);
            float y = d.type == BaseDanmaku.TYPE_FIX_BOTTOM ? getHeight() - row * line - d.padding : (row + 1) * line - d.padding;
            if (config.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(config.strokeWidth);
                paint.setColor(Color.BLACK);
                config.mCacheStuffer.drawDanmaku(d, canvas, x, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(d.textColor);
            config.mCacheStuffer.drawDanmaku(d, canvas, x, y, paint);
        }
    }
}
