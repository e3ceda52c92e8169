/*
 * Builds one Retrofit proxy of VssApiRx, with a five-second connect timeout, fastjson conversion
 * and RxJava2 call adapters, inside a lazily created singleton. setBaseUrl must run before the
 * first getInstance, because the constructor reads BASE_URL once and later changes are ignored.
 */
package pelvador.com.vss.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * The room API's HTTP setup: OkHttp and Retrofit, built once, against the base URL that
 * setBaseUrl was given.
 */
public class HttpManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile HttpManager instance;
    public static String BASE_URL;
    private final VssApiRx apiService;

    public static void setBaseUrl(String baseUrl) {
        // Retrofit rejects a base URL whose path doesn't end in "/", so the argument must supply
        // that slash.
        BASE_URL = "https://" + baseUrl;
    }

    private HttpManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();
        apiService = new Retrofit.Builder()
                .client(client)
                .baseUrl(BASE_URL)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(VssApiRx.class);
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public VssApiRx getApiService() {
        return apiService;
    }

    /**
     * Every entry with a value becomes a form field.
     */
    public static FormBody getRequestBody(HashMap<String, String> parMap) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : parMap.entrySet()) {
            // Null values are skipped rather than sent as empty fields.
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
