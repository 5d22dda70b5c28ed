// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): hears the end of speaking (error null on success).
package com.iflytek.cloud;

/**
 * Only onCompleted here; the SDK's listener also has begin, buffer, progress, pause, resume and
 * event callbacks.
 */
public interface SynthesizerListener {
    void onCompleted(SpeechError error);
}
