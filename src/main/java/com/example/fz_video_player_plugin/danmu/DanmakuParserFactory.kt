/*
 * Builds a danmaku parser for a stream. A null stream gets a parser whose parse returns an empty
 * collection. Otherwise, the library's loader for TAG_BILI reads the stream, and a
 * BiliDanmukuParser is loaded with the data source the loader holds.
 */
package com.example.fz_video_player_plugin.danmu

import com.example.fz_video_player_plugin.utils.BiliDanmukuParser

import java.io.InputStream

import master.flame.danmaku.danmaku.loader.IllegalDataException
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

object DanmakuParserFactory {
    fun createParser(stream: InputStream?): BaseDanmakuParser {
        if (stream == null) {
            // 没有数据时返回空的弹幕解析器
            return object : BaseDanmakuParser() {
                override fun parse(): IDanmakus {
                    return Danmakus()
                }
            }
        }
        val loader =
            DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI)
        try {
            // A stream the loader rejects is only printed, not thrown, and a parser is still
            // returned with whatever data source the loader holds.
            loader.load(stream)
        } catch (e: IllegalDataException) {
            e.printStackTrace()
        }
        // load here only hands over the data source; parsing happens when parse is called later.
        val parser: BaseDanmakuParser = BiliDanmukuParser()
        val dataSource = loader.getDataSource()
        parser.load(dataSource)
        return parser
    }
}
