/*
 * Stacks the given video view and a full-size danmaku overlay in one frame, configures how danmaku
 * are drawn, and starts showing them once they are loaded. The constructor runs initView, which
 * adds the video first and the overlay second, so the overlay draws on top; initView then calls
 * initDanmakuView. That method builds the DanmakuContext before handing it to prepare together
 * with a parser over the bundled raw comments resource. When the view reports it is prepared, the
 * callback starts it. This happens whether or not danmaku are enabled, because the flag only
 * changes visibility.
 */
package com.example.fz_video_player_plugin.danmu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.utils.DanamakuAdapter
import com.example.fz_video_player_plugin.utils.Utils

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.ui.widget.DanmakuView

/**
 * @Description:弹幕布局
 */
class DanmakuLayout(context: Context, private val videoView: View, private val enableDanmaku: Boolean):FrameLayout(context){
    /**
     * Created in initView and then fetched again by id in initDanmakuView; both refer to the same
     * view, because the id is set before it is added.
     */
    private var mDanmakuView:DanmakuView?=null
    private var danmakuContext: DanmakuContext? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        layoutParams= ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // FrameLayout draws children in the order they were added, so the video is added first to
        // sit underneath the danmaku layer.
        addView(videoView, LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        //添加弹幕布局
        mDanmakuView=DanmakuView(context)
        mDanmakuView?.id = R.id.danmakuView
        // The margins leave 2px clear on the left, top and right and 41dp clear at the bottom, so
        // danmaku never cover the lowest strip of the video.
        addView(mDanmakuView, LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ).apply { setMargins(2, 2, 2, Utils.dip2px(context, 41f)) })
        // Only visibility depends on enableDanmaku; parsing, preparing and starting still happen
        // when it is false.
        mDanmakuView?.visibility=if(enableDanmaku) View.VISIBLE else View.GONE
        initDanmakuView()
    }

    /**
     * 初始化弹幕
     */
    private fun initDanmakuView() {
        // 设置最大显示行数
        val maxLinesPair: MutableMap<Int, Int> = HashMap()
        // Keys are danmaku types; only right-to-left scrolling danmaku are limited, to 5 rows, and
        // other types get no row limit here.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5) // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        val overlappingEnablePair: MutableMap<Int, Boolean> = HashMap()
        // Both scrolling and fixed-top danmaku are mapped to true in the map passed to
        // preventOverlapping.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true)
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true)
        // 获取弹幕管理器
        val danmakuAdapter= DanamakuAdapter(mDanmakuView)
        danmakuContext = DanmakuContext.create()
        // Each setter returns the same context, which lets the configuration be chained; the cache
        // stuffer and adapter handle mixed text and image content.
        danmakuContext?.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
            ?.setDuplicateMergingEnabled(false)
            ?.setScrollSpeedFactor(1.2f)
            ?.setScaleTextSize(1.2f)
            ?.setCacheStuffer(SpannedCacheStuffer(),danmakuAdapter) // 图文混排使用SpannedCacheStuffer;
            ?.setMaximumLines(maxLinesPair)
            ?.preventOverlapping(overlappingEnablePair)
        // Comments always come from the bundled raw resource, not from the video being played.
        val danmuparser=DanmakuParserFactory.createParser(this.getResources().openRawResource(R.raw.comments))
        mDanmakuView=findViewById(R.id.danmakuView)
        mDanmakuView?.run {
            setCallback(object : DrawHandler.Callback {
                override fun prepared() {
                    mDanmakuView?.start()
                }

                override fun danmakuShown(danmaku: BaseDanmaku) {

                }

                override fun updateTimer(timer: DanmakuTimer?) {

                }

                override fun drawingFinished() {
                }

            })
            // The callback is registered before prepare so that prepared() is received and start()
            // runs.
            prepare(danmuparser,danmakuContext)
            enableDanmakuDrawingCache(true)
        }
    }

}
