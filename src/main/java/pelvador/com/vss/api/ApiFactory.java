package pelvador.com.vss.api;

/**
 * Holds the room API proxy; it is created on first request and reused afterwards.
 */
public class ApiFactory {
    private static VssApiRx apiSingleton;

    /**
     * synchronized, so concurrent first calls still create only one proxy.
     */
    public static synchronized VssApiRx getApiSingleton() {
        if (apiSingleton == null) {
            // HttpManager.setBaseUrl must have been called before this first call.
            apiSingleton = HttpManager.getInstance().getApiService();
        }
        return apiSingleton;
    }
}
