// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): its log lines, to android.util.Log.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public final class Debuger {
    private static final String TAG = "GSYVideoPlayer";

    private Debuger() {}

    /**
     * Logs always; the library logs only once debugging is enabled.
     */
    public static void printfLog(String log) {
        Log.i(TAG, log);
    }

    public static void printfError(String log) {
        Log.e(TAG, log);
    }
}
