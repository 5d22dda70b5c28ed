package com.galvovex.ttsplugin

import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import io.flutter.plugin.common.MethodChannel

/** Gathers the dictation results and answers the ttsSpeechRecognizerStart call once. */
class TtsRecognizerListener(private val result: MethodChannel.Result) : RecognizerListener {
    private val text = StringBuilder()
    /**
     * A MethodChannel.Result must be answered only once, so this flag stops a second success or
     * error.
     */
    private var answered = false

    override fun onResult(results: RecognizerResult, isLast: Boolean) {
        // Partial results are appended in order; e.g. "ab" and then the last result "c" answer
        // "abc".
        text.append(results.resultString)
        if (isLast && !answered) {
            answered = true
            result.success(text.toString())
        }
    }

    override fun onError(error: SpeechError) {
        // An error after the answer, or after an earlier error, is dropped.
        if (answered) return
        answered = true
        result.error(error.errorCode.toString(), error.errorDescription, null)
    }
}
