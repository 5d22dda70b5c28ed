/*
 * Turns the end of speech synthesis into the single answer to a method call.
 */
package com.galvovex.ttsplugin

import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SynthesizerListener
import io.flutter.plugin.common.MethodChannel

/** Answers the ttsPlay call when speaking ends. */
class TtsSynthesizerListener(private val result: MethodChannel.Result) : SynthesizerListener {
    override fun onCompleted(error: SpeechError?) {
        // No error answers true; otherwise the error code is sent as a string along with the
        // description.
        if (error == null) result.success(true)
        else result.error(error.errorCode.toString(), error.errorDescription, null)
    }
}
