package com.example.fz_video_player_plugin.custom

import com.shuyu.gsyvideoplayer.render.GSYRenderView

/**
 * The render layer of NormalVideoPlayer: the library's TextureView render, sized by the show type
 * that setScaleMode picks.
 */
class CustomRenderView : GSYRenderView()
