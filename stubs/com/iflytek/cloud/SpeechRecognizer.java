// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): dictation, heard by Android's SpeechRecognizer.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SpeechRecognizer {
    private static final String[] ERRORS = {"", "network timeout", "network error", "audio error", "server error",
            "client error", "no speech heard", "no match", "recognizer busy", "insufficient permissions",
            "too many requests", "server disconnected", "language not supported", "language unavailable"};
    private final HashMap<String, String> params = new HashMap<>();
    private final android.speech.SpeechRecognizer recognizer;

    private SpeechRecognizer(Context context) {
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener init) {
        SpeechRecognizer r = new SpeechRecognizer(context);
        init.onInit(ErrorCode.SUCCESS);
        return r;
    }

    public void setParameter(String key, String value) {
        if (value != null) params.put(key, value);
        else if (SpeechConstant.PARAMS.equals(key)) params.clear();
        else params.remove(key);
    }

    public int startListening(RecognizerListener listener) {
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> heard = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                // In this stub the first Android hypothesis comes back once as plain text with
                // isLast true, unlike the iFlytek SDK, which sends dictation results as JSON,
                // possibly across several onResult calls.
                listener.onResult(new RecognizerResult(heard == null || heard.isEmpty() ? "" : heard.get(0)), true);
            }

            @Override
            public void onError(int error) {
                // The code passed on is Android's SpeechRecognizer error number, unlike the
                // iFlytek SDK, which reports its own error codes.
                listener.onError(new SpeechError(error, error > 0 && error < ERRORS.length ? ERRORS[error] : "recognition error"));
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rms) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int type, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String language = params.get(SpeechConstant.LANGUAGE);
        if (language != null) { // "zh_cn" -> "zh-CN"
            int i = language.indexOf('_');
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    i < 0 ? language : language.substring(0, i) + "-" + language.substring(i + 1).toUpperCase(Locale.ROOT));
        }
        recognizer.startListening(intent);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    // Frees the recognizer.
    public boolean destroy() {
        recognizer.destroy();
        return true;
    }
}
