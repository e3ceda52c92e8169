/*
 * Builds one shared OkHttp client, a Retrofit instance and the IApiModel proxy from them, and
 * signs form requests. setBaseUrl must run before the first getInstance, because the constructor
 * reads BASE_URL only once, and later changes never reach the existing Retrofit. getRequestBody
 * stamps a timestamp into the caller's map, getParam hashes the sorted pairs into a sign field,
 * and every pair then becomes a form field.
 */
package com.pelvador.vhlive.http;

import com.pelvador.framework.utils.Md5Encode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class HttpManager {
    /**
     * The field is volatile so the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile HttpManager instance;
    public static String BASE_URL;

    public static void setBaseUrl(String baseUrl) {
        // The scheme is prepended, so callers pass the rest of the URL without it. Retrofit
        // rejects a base URL whose path does not end in a slash.
        BASE_URL = "https://" + baseUrl;
    }


    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private IApiModel apiService;

    private HttpManager() {
        initOkHttp();
        initRetrofit();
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

    private void initOkHttp() {

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    private void initRetrofit() {

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(IApiModel.class);
    }

    public IApiModel getApiService() {
        return apiService;
    }

    // 对参数进行排序
    private static HashMap<String, String> getParam(HashMap<String, String> parMap) {
        String tokenSecret = "YOUR_SIGN_SECRET";
        String appid = "YOUR_SIGN_SECRET";
        // Keys are sorted in natural String order, and each key is followed by its value between
        // the prefix and the trailing secret, so {b=2, a=1} hashes prefix + "a1b2" + secret.
        Object[] keys = parMap.keySet().toArray();
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            appid = appid + keys[i] + parMap.get(keys[i]);
        }
        appid = appid + tokenSecret;
        parMap.put("sign", Md5Encode.getMD5(appid));
        return parMap;
    }

    /**
     * This adds "signed_at" and "sign" to the caller's map as a side effect. Every entry in the map
     * becomes a form field.
     */
    public static RequestBody getRequestBody(HashMap<String, String> parMap) {
        // This is seconds since the epoch, so 1234567 ms becomes "1234". It is put in before
        // signing so the sign covers it.
        long current = System.currentTimeMillis() / 1000;
        parMap.put("signed_at", String.valueOf(current));
        HashMap<String, String> param = getParam(parMap);
        String requesString = "";
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            requesString = requesString + s + ":" + param.get(s) + " ";
            bodyBuilder.add(s, param.get(s));
        }
        return bodyBuilder.build();
    }
}
