// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the manager that players share by default.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;

public class GSYVideoManager extends GSYVideoBaseManager {
    /**
     * The id of the frame that holds a full-screen copy over the activity's content: outside the
     * resource ids (0x7f..., 0x01...) and the small ids of generateViewId and of views that take their
     * platform view id.
     */
    public static final int FULLSCREEN_ID = 0x7e0f0001;
    private static GSYVideoManager sInstance;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    public static boolean isFullState(Activity activity) {
        return activity.findViewById(FULLSCREEN_ID) != null;
    }

    public static boolean backFromWindowFull(Context context) {
        return instance().quitFullscreen(context, FULLSCREEN_ID);
    }
}
