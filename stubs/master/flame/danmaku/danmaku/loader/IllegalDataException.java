// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a loader could not read its data.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
