// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): speech synthesis, spoken by Android's TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class SpeechSynthesizer {
    private final HashMap<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private SynthesizerListener listener;
    private String text;
    private String utterance; // the utterance being spoken; null when stopped or paused
    private boolean speaking;

    private SpeechSynthesizer(Context context, InitListener init) {
        tts = new TextToSpeech(context, status -> init.onInit(
                status == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                main.post(() -> end(id, null));
            }

            @Override
            public void onError(String id) {
                main.post(() -> end(id, new SpeechError(ErrorCode.ERROR_ENGINE_CALL_FAIL, "speech failed")));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener init) {
        return new SpeechSynthesizer(context, init);
    }

    public void setParameter(String key, String value) {
        if (value != null) params.put(key, value);
        else if (SpeechConstant.PARAMS.equals(key)) params.clear();
        else params.remove(key);
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text;
        this.listener = listener;
        speaking = true;
        return speak();
    }

    // TextToSpeech cannot pause: pausing stops, resuming speaks the text again.
    public void pauseSpeaking() {
        if (utterance != null) {
            utterance = null;
            tts.stop();
        }
    }

    public void resumeSpeaking() {
        if (speaking && utterance == null) speak();
    }

    // Ends the speech without telling its listener.
    public void stopSpeaking() {
        speaking = false;
        utterance = null;
        tts.stop();
    }

    // Stops and frees the speech engine.
    public boolean destroy() {
        stopSpeaking();
        tts.shutdown();
        return true;
    }

    private int speak() {
        // The SDK's VOICE_NAME picks one of its own speakers; here it picks an Android voice of
        // that exact name, else the first marked male (for vixf) or female (for any other name),
        // else the engine's default voice.
        boolean male = "vixf".equals(params.get(SpeechConstant.VOICE_NAME));
        Voice pick = null;
        if (tts.getVoices() != null) for (Voice v : tts.getVoices()) {
            String s = (v.getName() + v.getFeatures()).toLowerCase(Locale.ROOT);
            if (v.getName().equals(params.get(SpeechConstant.VOICE_NAME))
                    || (male ? !s.contains("female") && s.contains("male") : s.contains("female"))) {
                pick = v;
                break;
            }
        }
        if (pick == null) pick = tts.getDefaultVoice();
        if (pick != null) tts.setVoice(pick);
        // The SDK takes SPEED, PITCH and VOLUME as 0 to 100 with 50 the default; here 50 gives
        // TextToSpeech rate and pitch 1.0 (100 gives 2.0) and volume 0.5, and an unset key counts
        // as 50.
        tts.setSpeechRate(number(SpeechConstant.SPEED) / 50f);
        tts.setPitch(number(SpeechConstant.PITCH) / 50f);
        Bundle b = new Bundle();
        b.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number(SpeechConstant.VOLUME) / 100f);
        utterance = UUID.randomUUID().toString();
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, b, utterance) == TextToSpeech.SUCCESS) return ErrorCode.SUCCESS;
        end(utterance, new SpeechError(ErrorCode.ERROR_ENGINE_CALL_FAIL, "speech failed"));
        return ErrorCode.ERROR_ENGINE_CALL_FAIL;
    }

    private int number(String key) {
        return Integer.parseInt(params.getOrDefault(key, "50"));
    }

    private void end(String id, SpeechError error) {
        if (!id.equals(utterance)) return;
        speaking = false;
        utterance = null;
        listener.onCompleted(error);
    }
}
