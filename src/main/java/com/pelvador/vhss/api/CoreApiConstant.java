package com.pelvador.vhss.api;

public class CoreApiConstant {
    /**
     * The webinar belongs to the old version and must be joined through the app's old API.
     */
    public static final int ERROR_CODE_OLD_H5 = 10040;
    /**
     * A request that reached no answer.
     */
    public static final int ERROR_CODE_NETWORK = -1;
    public static String BASE_URL;

    public static void setBaseUrl(String host) {
        BASE_URL = "https://" + host + "/vhss/";
    }
}
