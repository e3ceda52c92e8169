package com.pelvador.vhlive.utils;

public class BaseUtil {
    private static final int MAX_NAME_LENGTH = 8;

    /**
     * Shortens a name to its first eight characters followed by "...".
     */
    public static String getLimitString(String text) {
        // Null gives an empty string.
        if (text == null) {
            return "";
        }
        // "abcdefghij" becomes "abcdefgh..."; eight characters or fewer come back unchanged.
        if (text.length() > MAX_NAME_LENGTH) {
            return text.substring(0, MAX_NAME_LENGTH) + "...";
        }
        return text;
    }
}
