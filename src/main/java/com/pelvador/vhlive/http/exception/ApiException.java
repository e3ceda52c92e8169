package com.pelvador.vhlive.http.exception;

/**
 * A reply of the app's API whose code is not 200.
 */
public class ApiException extends Exception {
    private final int code;
    private final String displayMessage;

    public ApiException(int code, String message, String displayMessage) {
        super(message);
        this.code = code;
        // HostBasePresent.dealError shows displayMessage; the exception's own message is kept
        // apart from it.
        this.displayMessage = displayMessage;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
