// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the video size the render view measures by.
package com.shuyu.gsyvideoplayer.utils;

public final class MeasureHelper {
    private MeasureHelper() {}

    /**
     * The library's listener also gives the sample aspect ratio; without it, non-square pixels are
     * not corrected here.
     */
    public interface MeasureFormVideoParamsListener {
        int getCurrentVideoWidth();

        int getCurrentVideoHeight();
    }
}
