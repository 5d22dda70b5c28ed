// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): how every render view fits the video in its
// container: SCREEN_TYPE_DEFAULT whole video at its aspect, SCREEN_TYPE_16_9 at 16:9, SCREEN_TYPE_FULL
// filling the container at the video's aspect (cropped), SCREEN_MATCH_FULL stretched to the container.
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {
    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_FULL = 4;
    public static final int SCREEN_MATCH_FULL = -4;
    /**
     * The library's 4:3, 18:9 and custom types are absent; render views fit other values like the
     * default.
     */
    private static int sShowType = SCREEN_TYPE_DEFAULT;

    private GSYVideoType() {}

    public static void setShowType(int type) {
        sShowType = type;
    }

    public static int getShowType() {
        return sShowType;
    }
}
