package com.example.fz_video_player_plugin.utils

import android.graphics.Color
import android.util.Xml

import java.io.InputStream

import kotlin.math.roundToLong

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

import org.xmlpull.v1.XmlPullParser

/**
 * Reads Bilibili danmaku XML: an <i> root holding <d p="seconds,type,size,colour,...">text</d>.
 * Seconds become ms, the type is kept as its number, size is in px, the decimal RGB colour is made opaque.
 */
class BiliDanmukuParser : BaseDanmakuParser() {
    override fun parse(): IDanmakus {
        val danmakus = Danmakus()
        // A source that is not an InputStream yields an empty collection.
        val stream = mDataSource?.data() as? InputStream ?: return danmakus
        val xml = Xml.newPullParser()
        xml.setInput(stream, "UTF-8")
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType != XmlPullParser.START_TAG || xml.name != "d") continue
            // Every <d> must carry p with at least four comma-separated fields, or parse throws.
            val p = xml.getAttributeValue(null, "p").split(",")
            val danmaku = BaseDanmaku(p[1].toInt())
            // For example, "12.5" seconds becomes 12500 ms.
            danmaku.time = (p[0].toDouble() * 1000).roundToLong()
            danmaku.textSize = p[2].toFloat()
            // ORing with Color.BLACK sets alpha to FF, so 16777215 becomes opaque white.
            danmaku.textColor = p[3].toInt() or Color.BLACK
            // nextText leaves the parser on the end tag, so the loop continues after this element.
            danmaku.text = xml.nextText()
            danmakus.addItem(danmaku)
        }
        return danmakus
    }
}
