package com.pelvador.vhallrtc.common;

/**
 * Small helpers of the RTC SDK.
 */
public class Tool {
    private static final String SDK_VERSION = "2.3.0";
    private static final String PUBLISH_TIME = "2019-09-01";

    /**
     * A string or a number as text; anything else, null included, is null.
     */
    public static String objectToString(Object object) {
        // Numbers go through String.valueOf, so 3 gives "3" and 2.5 gives "2.5"; booleans and JSON
        // objects give null.
        if (object instanceof String || object instanceof Number) {
            return String.valueOf(object);
        }
        return null;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getPublishTime() {
        return PUBLISH_TIME;
    }
}
