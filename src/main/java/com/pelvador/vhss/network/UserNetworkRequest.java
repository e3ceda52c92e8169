package com.pelvador.vhss.network;

import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.VhssUserInfoData;

import java.util.HashMap;
import java.util.Map;

public class UserNetworkRequest {
    /**
     * Logs in with account and password, or with phone and SMS code when code is given; the
     * user's token then goes with later requests.
     */
    public static void login(String account, String password, String code, final CallBack<VhssUserInfoData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // A null code is left out of the form, which makes this an account-and-password login.
        params.put("code", code);
        NetworkRequest.post("user/login", params, VhssUserInfoData.class, new CallBack<VhssUserInfoData>() {
            @Override
            public void onSuccess(VhssUserInfoData result) {
                // Stored before the caller's onSuccess, so requests made inside the callback
                // already send it.
                NetworkRequest.token = result.o_token;
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Sends an SMS code of the given type ("1" login) to the phone.
     */
    public static void sendCode(String type, String phone, CallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("phone", phone);
        NetworkRequest.post("user/send-code", params, Object.class, callBack);
    }

    public static void feedBack(String content, CallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        NetworkRequest.post("user/feedback", params, Object.class, callBack);
    }
}
