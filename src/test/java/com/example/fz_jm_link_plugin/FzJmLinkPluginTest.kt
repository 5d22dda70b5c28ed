/*
 * Tests the deep-link channel through launches and new intents carrying links. The tests check
 * which handler Dart hears each link on, what setup and setDebugMode answer, what getJMLinkParam
 * returns, and the consent flag in preferences. The @Before reset clears the shared JMLinkAPI
 * instance's handlers, params and pending link, so one test's links do not reach another.
 */
package com.example.fz_jm_link_plugin

import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.jiguang.jmlinksdk.api.JMLinkAPI
import com.galvovex.product.Dart
import com.galvovex.product.welcome.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FzJmLinkPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ch = "com.fzyun.fz_jm_link_plugin"
    private val api = JMLinkAPI.getInstance()

    @Before
    fun forgetEarlierLinks() {
        // Private fields are reset by reflection because the instance comes from getInstance and
        // is shared between launches.
        ReflectionHelpers.getField<MutableMap<*, *>>(api, "handlers").clear()
        ReflectionHelpers.setField(api, "defaultHandler", null)
        ReflectionHelpers.setField(api, "params", HashMap<String, String>())
        ReflectionHelpers.setField(api, "pending", null)
    }

    /**
     * A null data argument leaves the intent without a link.
     */
    private fun intent(action: String, data: String?) =
        Intent(app, SplashActivity::class.java).setAction(action).setData(data?.let(Uri::parse))

    /**
     * Launches with the intent and records every call the platform makes to Dart on the channel.
     */
    private fun launch(action: String = Intent.ACTION_VIEW, data: String? = null) = Dart.launch(intent(action, data)).listen(ch)

    /**
     * Delivers the link to the running splash activity as a new intent, then idles so any routing
     * runs.
     */
    private fun Dart.link(action: String, data: String?) = controller.newIntent(intent(action, data)).also { Dart.idle() }

    /**
     * Each call Dart heard on the channel, as a method name and argument pair.
     */
    private fun Dart.heard() = heardOn(ch).map { it.method to it.arguments }

    /**
     * The consent flag, false when it was never written.
     */
    private fun auth() = app.getSharedPreferences("jcollection_auth", Context.MODE_PRIVATE).getBoolean("auth", false)

    @Test
    fun consentFollowsThePrivacyFlagAndSetup() {
        // With the privacy flag already agreed, launching alone sets the consent flag.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.kAgreedPrivacy", true).commit()
        val dart = launch()
        assertEquals(true, auth())
        // The flag is cleared so the next assertion shows that setup sets it again.
        app.getSharedPreferences("jcollection_auth", Context.MODE_PRIVATE).edit().putBoolean("auth", false).commit()
        assertTrue(dart.call(ch, "setup").done)
        assertEquals(true, auth())
        // setDebugMode answers without error, both with a debug argument and with none.
        for (args in listOf(mapOf("debug" to true), mapOf())) assertEquals(listOf(true, null), dart.call(ch, "setDebugMode", args).let { listOf(it.done, it.errorCode) })
        assertTrue(dart.call(ch, "registerJMLinkDefaultHandler").done)
        assertTrue(dart.call(ch, "registerJMLinkHandler", mapOf("jmlink_handler_key" to "news")).done)
        assertEquals(true, auth())
    }

    @Test
    fun linksReachTheDefaultOrTheKeyedHandler() {
        val dart = launch()
        dart.call(ch, "registerJMLinkDefaultHandler")
        dart.call(ch, "registerJMLinkHandler", mapOf("jmlink_handler_key" to "news"))
        // The path other matches no key and goes to the default handler with only the query
        // parameters; the path news goes to the keyed handler, which gets the key added to its
        // parameters.
        dart.link(Intent.ACTION_VIEW, "fjrb://app/other?a=1")
        dart.link(Intent.ACTION_VIEW, "fjrb://app/news?id=2")
        assertEquals(listOf("onReceiveJMLinkDefaultHandler" to mapOf("a" to "1"),
            "onReceiveJMLinkHandler" to mapOf("jmlink_handler_key" to "news", "id" to "2")), dart.heard())
    }

    @Test
    fun queryLinkRoutesTheLaunchLinkAndGetJMLinkParamAnswersItsParams() {
        // The link the app was launched with is held until queryLink asks for it.
        val dart = launch(data = "fjrb://app/news?id=7")
        dart.call(ch, "registerJMLinkHandler", mapOf("jmlink_handler_key" to "news"))
        assertEquals("", dart.call(ch, "queryLink").value)
        assertEquals(listOf("onReceiveJMLinkHandler" to mapOf("jmlink_handler_key" to "news", "id" to "7")), dart.heard())
        // getJMLinkParam answers the parameters of the link just routed, without the handler key.
        assertEquals(mapOf("id" to "7"), dart.call(ch, "getJMLinkParam").value)
    }

    @Test
    fun mainIsIgnoredAndEmptyLinksReplay() {
        // A MAIN intent's link is ignored, and a VIEW link arriving before any handler is
        // registered is not heard, even after queryLink.
        val main = launch(Intent.ACTION_MAIN, "fjrb://app/x?k=0")
        main.link(Intent.ACTION_VIEW, "fjrb://app/x?k=1")
        main.call(ch, "registerJMLinkDefaultHandler")
        main.call(ch, "queryLink")
        assertEquals(listOf<Any>(), main.heard())
        // A VIEW intent with no data replays the held k=1 link to the default handler.
        main.link(Intent.ACTION_VIEW, null)
        assertEquals(listOf("onReceiveJMLinkDefaultHandler" to mapOf("k" to "1")), main.heard())
        // Resets the shared instance in the middle of the test, so the second launch starts with
        // no handler or held link.
        forgetEarlierLinks()
        // A launch link with nothing after the scheme routes nothing.
        val empty = launch(data = "fjrb://")
        empty.link(Intent.ACTION_VIEW, "fjrb://app/x?k=3")
        empty.call(ch, "registerJMLinkDefaultHandler")
        empty.call(ch, "queryLink")
        // A MAIN intent's link is ignored again, so only k=3 is heard, and it is heard once.
        empty.link(Intent.ACTION_MAIN, "fjrb://app/x?k=4")
        empty.call(ch, "queryLink")
        assertEquals(listOf("onReceiveJMLinkDefaultHandler" to mapOf("k" to "3")), empty.heard())
        assertEquals(mapOf("k" to "3"), empty.call(ch, "getJMLinkParam").value)
    }
}
