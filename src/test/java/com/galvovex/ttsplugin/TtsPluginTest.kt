/*
 * Tests the TTS plugin against Robolectric's TextToSpeech and SpeechRecognizer shadows. initAppId
 * creates both engines, and ttsPlay answers only when its speech finishes, so pause and stop leave
 * the reply open while resume completes it. Dictation answers with the first hypothesis, or with
 * the error code as a string. isBoy picks a male or female voice, and speed, pitch and volume map
 * onto Android's settings, with a missing value taken as 50.
 */
package com.galvovex.ttsplugin

import android.os.Bundle
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import com.galvovex.product.Dart
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TtsPluginTest {
    private val ch = "ttsplugin"
    /**
     * A getter, so each read sees the instance that initAppId creates; it is null before that.
     */
    private val tts get() = ShadowTextToSpeech.getLastTextToSpeechInstance()

    private fun ready() = Dart.launch().also {
        it.call(ch, "initAppId", "5f1e")
        // The test fires onInit with SUCCESS itself so that later plays find the engine ready.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    /** ttsPlay without running the main looper: the speech is still going. */
    private fun play(dart: Dart, text: String, vararg more: Pair<String, Any>) = Dart.Reply().also {
        // Not idling keeps the utterance unfinished, so a test can pause or stop it before the
        // reply.
        MethodChannel(dart.messenger, ch).invokeMethod("ttsPlay", mapOf("text" to text, "isBoy" to true, *more), it)
    }

    /** [rate, pitch, volume] of the last speech, 100 meaning normal, volume out of 1. */
    private fun settings(): List<Number> {
        // Rate and pitch are read from the engine's private parameter bundle; volume is read from
        // the params of the last speak call.
        val p = ReflectionHelpers.getField<Bundle>(tts, "mParams")
        return listOf(p.getInt("rate"), p.getInt("pitch"), ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
    }

    @Test
    fun initAppIdReadiesBothEngines() {
        val dart = Dart.launch()
        assertEquals("Android 15", dart.call(ch, "getPlatformVersion").value)
        assertNull(tts)
        assertEquals(true, dart.call(ch, "initAppId", "5f1e").value)
        assertNotNull(tts)
        assertNotNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    }

    @Test
    fun ttsPlaySpeaksWithItsSettingsAndIsAnsweredAtTheEnd() {
        val dart = ready()
        val first = play(dart, "one", "speed" to "60", "pitch" to "40", "volume" to "80")
        // Speed 60 gives rate 120, pitch 40 gives 80 and volume 80 gives 0.8, so 50 is normal
        // speed and pitch.
        assertEquals(listOf(120, 80, 0.8f), settings())
        // Still open because "one" has not finished speaking.
        assertFalse(first.done)
        val second = play(dart, "two")
        // Idling finishes the queued speeches, which answers the second play with true.
        Dart.idle()
        assertEquals(listOf("one", "two"), shadowOf(tts).spokenTextList)
        assertEquals(true, second.value)
        val third = play(dart, "three")
        // Pausing stops the engine but leaves the third reply open; resuming speaks "three" again
        // and only then answers it.
        assertEquals(true, dart.call(ch, "ttsPause").value)
        assertTrue(shadowOf(tts).isStopped)
        assertFalse(third.done)
        assertEquals(true, dart.call(ch, "ttsResume").value)
        assertEquals("three", shadowOf(tts).spokenTextList.last())
        assertEquals(true, third.value)
        val fourth = play(dart, "four")
        assertEquals(true, dart.call(ch, "ttsStop").value)
        assertTrue(shadowOf(tts).isStopped)
        // After stop the reply is never answered.
        assertFalse(fourth.done)
    }

    @Test
    fun dictationIsAnsweredWithWhatWasHeardOrTheError() {
        val dart = ready()
        // call idles, but no result exists yet, so this reply waits for the triggered results
        // below.
        val heard = dart.call(ch, "ttsSpeechRecognizerStart")
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("ni hao")) })
        assertEquals("ni hao", heard.value)
        val failed = dart.call(ch, "ttsSpeechRecognizerStart")
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        // The code is Android's ERROR_NO_MATCH number, turned into a string.
        assertEquals("${SpeechRecognizer.ERROR_NO_MATCH}", failed.errorCode)
        assertNotNull(failed.errorMessage)
        assertEquals(true, dart.call(ch, "ttsSpeechRecognizerStop").value)
    }

    @Test
    fun isBoyPicksAMaleVoiceElseAFemaleOne() {
        // The voices differ only in name, and the female one is added first, so taking the first
        // voice would not pass.
        val male = Voice("en-x-male", Locale.US, 300, 200, false, setOf())
        val female = Voice("en-x-female", Locale.US, 300, 200, false, setOf())
        ShadowTextToSpeech.addVoice(female)
        ShadowTextToSpeech.addVoice(male)
        val dart = ready()
        play(dart, "hi")
        assertEquals(male, shadowOf(tts).currentVoice)
        play(dart, "hi", "isBoy" to false)
        assertEquals(female, shadowOf(tts).currentVoice)
    }

    @Test
    fun missingSpeedPitchAndVolumeBecome50() {
        val dart = ready()
        play(dart, "one", "speed" to "90", "pitch" to "10", "volume" to "20")
        // Settings are not carried over: the second play's missing values become 50, giving 100,
        // 100 and 0.5.
        play(dart, "two")
        assertEquals(listOf(100, 100, 0.5f), settings())
    }
}
