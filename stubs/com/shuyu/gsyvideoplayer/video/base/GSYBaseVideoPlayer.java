// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the base type of its player views; the work is
// in GSYVideoPlayer.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class GSYBaseVideoPlayer extends FrameLayout {
    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }
}
