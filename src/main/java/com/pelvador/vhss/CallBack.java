package com.pelvador.vhss;

/**
 * Result of an SDK request, delivered on the main thread.
 */
public interface CallBack<T> {
    void onSuccess(T result);

    /**
     * errorCode is the reply's code, the HTTP status, or ERROR_CODE_NETWORK.
     */
    void onError(int errorCode, String errorMsg);
}
