// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): hears an engine's set-up result (an ErrorCode).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
