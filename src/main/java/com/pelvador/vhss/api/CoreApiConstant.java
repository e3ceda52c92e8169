package com.pelvador.vhss.api;

public class CoreApiConstant {
    /**
     * The webinar belongs to the old version and must be joined through the app's old API.
     */
    public static final int ERROR_CODE_OLD_H5 = 10040;
}
