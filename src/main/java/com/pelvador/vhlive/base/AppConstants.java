package com.pelvador.vhlive.base;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.FormBody;

/**
 * Form body of the app's API: the caller's fields, the time of signing and the user's token.
 */
public class AppConstants {
    public static FormBody getRequestBody(Map<String, String> map) {
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries whose value is null are left out of the form.
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // Seconds since the epoch at the time the body is built: 1700000000123 ms gives
        // 1700000000.
        builder.add("signed_at", String.valueOf(System.currentTimeMillis() / 1000));
        String token = UserManger.getUserToken();
        // With no stored user, the form has no token field.
        if (!TextUtils.isEmpty(token)) {
            builder.add("token", token);
        }
        return builder.build();
    }
}
