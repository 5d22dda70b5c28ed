// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the media player a manager currently plays with.
package com.shuyu.gsyvideoplayer.player;

/**
 * Only releaseSurface here; the library's interface also creates, drives and releases the player.
 */
public interface IPlayerManager {
    void releaseSurface();
}
