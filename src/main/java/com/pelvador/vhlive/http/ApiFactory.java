/*
 * Lazily caches the API object from HttpManager under a lock on the first call, so BASE_URL must
 * already be set by then.
 */
package com.pelvador.vhlive.http;

public class ApiFactory {
    static IApiModel apiSingleton;
    protected static final Object monitor = new Object();

    public static IApiModel getApiSingleton() {
        synchronized (monitor) {
            if (apiSingleton == null) {
                apiSingleton = HttpManager.getInstance().getApiService();
            }
            return apiSingleton;
        }
    }
}
