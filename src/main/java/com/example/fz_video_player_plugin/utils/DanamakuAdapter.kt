package com.example.fz_video_player_plugin.utils

import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

/**
 * Plain text needs no loading: a danmaku coming on screen is just redrawn, and leaving frees nothing.
 */
class DanamakuAdapter(private val danmakuView: IDanmakuView?) : BaseCacheStuffer.Proxy {
    override fun prepareDrawing(danmaku: BaseDanmaku, fromWorkerThread: Boolean) {
        // false redraws without measuring again. A null view makes this do nothing.
        danmakuView?.invalidateDanmaku(danmaku, false)
    }

    override fun releaseResource(danmaku: BaseDanmaku) {}
}
