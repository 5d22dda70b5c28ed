// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): SDK set-up; Android's own engines need no app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
