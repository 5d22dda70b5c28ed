// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// the embedding's log facade, handing on to android.util.Log.
package io.flutter;

public final class Log {
    private Log() {}

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }
}
