package com.pelvador.vhallrtc.client;

import android.support.annotation.Nullable;

/**
 * The end of a signalling request: code 200 is success, otherwise msg tells why.
 */
public interface FinishCallback {
    /**
     * msg may be null even on failure, so decide the outcome by code alone.
     */
    void onFinish(int code, @Nullable String msg);
}
