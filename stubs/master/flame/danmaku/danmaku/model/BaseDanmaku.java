// Stand-in for DanmakuFlameMaster (master.flame.danmaku): one danmaku (comment). Types are the
// Bilibili mode numbers; time is in ms of the view's clock, textSize in px.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1, TYPE_FIX_BOTTOM = 4, TYPE_FIX_TOP = 5;
    public final int type;
    public CharSequence text;
    public int padding, priority, textColor;
    public boolean isLive;
    public long time;
    public float textSize;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
