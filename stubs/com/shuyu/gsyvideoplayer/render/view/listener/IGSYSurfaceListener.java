// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): told when the render view's surface comes and goes.
package com.shuyu.gsyvideoplayer.render.view.listener;

import android.view.Surface;

/**
 * No size-change or frame-update calls here, unlike the library's listener.
 */
public interface IGSYSurfaceListener {
    void onSurfaceAvailable(Surface surface);

    void onSurfaceDestroyed(Surface surface);
}
