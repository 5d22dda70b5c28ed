// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): one dictation result (plain text).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String text;

    public RecognizerResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}
