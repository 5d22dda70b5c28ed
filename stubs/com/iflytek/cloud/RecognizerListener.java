// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): hears dictation results and errors.
package com.iflytek.cloud;

public interface RecognizerListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
