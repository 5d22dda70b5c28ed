/*
 * Checks the news plugin over its method channel: initSdk, paging with getData, and the jumpList
 * and jumpDetail activities. Each call's answer is read through value or errorCode, and list
 * results come back as "streamlist" or "error" calls, which heard() reduces to the last eight
 * characters of each item's detailsH5Url. Started activities are taken from the shadow application
 * and built with Robolectric to inspect their list, title and WebView.
 */
package com.example.people_daily_plugin

import android.webkit.WebView
import android.widget.ListView
import com.galvovex.product.Dart
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PeopleDailyPluginTest {
    private val ch = "people_daily_plugin"
    private val app = RuntimeEnvironment.getApplication()
    private val dart = Dart.launch().listen(ch)

    /**
     * Builds every argument initSdk reads; tests drop keys or pass an empty appkey to reach the
     * failure paths.
     */
    private fun keys(appKey: String) = mapOf("appkey" to appKey, "recommendKey" to "news", "isGray" to false, "isNight" to false,
        "isQQ" to true, "isQZone" to true, "isSina" to true, "isWechat" to true, "isWechatMoments" to true, "isDingding" to false)

    private fun getData(page: Int, pullDown: Boolean) = dart.call(ch, "getData", mapOf("page" to page, "limit" to 5, "pullDownFlag" to pullDown))

    private fun heard() = dart.heardOn(ch).map { call ->
        call.method to (call.arguments as String?)?.let { json -> JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("detailsH5Url").takeLast(8) } } }
    }

    /**
     * Takes the next activity the app was asked to start and checks that it targets T.
     */
    private inline fun <reified T> started() = shadowOf(app).nextStartedActivity.also { assertEquals(T::class.java.name, it.component!!.className) }

    @Test
    fun initSdkTakesEveryKey() {
        assertEquals("initSdk", dart.call(ch, "initSdk", keys("demo")).value)
        // Removing just "isDingding" makes initSdk answer with an error code.
        assertNotNull(dart.call(ch, "initSdk", keys("demo") - "isDingding").errorCode)
    }

    @Test
    fun aRefreshAsksFromTheStartAndAFailureSendsError() {
        dart.call(ch, "initSdk", keys("demo"))
        // A pull-down refresh asks from the start, so page 2 still yields items 01 to 05.
        assertEquals("getData", getData(2, true).value)
        dart.call(ch, "initSdk", keys(""))
        // An empty appkey makes the load fail, which reaches Dart as "error" with no arguments.
        getData(0, true)
        assertEquals(listOf("streamlist" to (1..5).map { "/0$it.html" }, "error" to null), heard())
    }

    @Test
    fun loadMoreAsksFromPageTimesLimit() {
        dart.call(ch, "initSdk", keys("demo"))
        // Load more starts at page times limit, 2*5 = 10, so the items after the tenth come back,
        // and only 11 and 12 exist.
        getData(2, false)
        assertEquals(listOf("streamlist" to listOf("/11.html", "/12.html")), heard())
    }

    @Test
    fun jumpListShowsTheItemsAndATapOpensTheDetail() {
        dart.call(ch, "initSdk", keys("demo"))
        assertEquals("jumpList", dart.call(ch, "jumpList", mapOf("recommendKey" to "tech", "recommend_name" to "Technology")).value)
        val list = Robolectric.buildActivity(StreamListActivity::class.java, started<StreamListActivity>()).setup().get()
        Dart.idle()
        assertEquals("Technology", list.title)
        val view = list.findViewById<ListView>(R.id.stream_list)
        assertEquals(listOf("Research team builds quieter wind turbine", "Satellite sends first weather images", "Hospital trials remote diagnosis"),
            (0 until view.adapter.count).map { view.adapter.getItem(it) })
        // Clicking position 1 opens the second item's page in the detail activity.
        view.performItemClick(null, 1, 1)
        assertEquals("https://news.example.com/tech/02.html", started<StreamDetailActivity>().getStringExtra("detailsH5Url"))
    }

    @Test
    fun jumpDetailOpensThePage() {
        val url = "https://news.example.com/news/01.html"
        assertEquals("jumpDetail", dart.call(ch, "jumpDetail", mapOf("detailsH5Url" to url)).value)
        val detail = Robolectric.buildActivity(StreamDetailActivity::class.java, started<StreamDetailActivity>()).setup().get()
        assertEquals(url, shadowOf(detail.findViewById<WebView>(R.id.stream_web)).lastLoadedUrl)
    }
}
