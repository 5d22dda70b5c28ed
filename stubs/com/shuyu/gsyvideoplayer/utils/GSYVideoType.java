// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): how every render view fits the video in its
// container: SCREEN_TYPE_DEFAULT (0) whole video at its aspect, 1 at 16:9, 4 filling the container at
// the video's aspect (cropped), -4 stretched to the container.
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {
    public static final int SCREEN_TYPE_DEFAULT = 0;
    private static int sShowType = SCREEN_TYPE_DEFAULT;

    private GSYVideoType() {}

    public static void setShowType(int type) {
        sShowType = type;
    }

    public static int getShowType() {
        return sShowType;
    }
}
