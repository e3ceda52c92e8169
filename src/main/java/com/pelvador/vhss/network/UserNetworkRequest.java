package com.pelvador.vhss.network;

import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.VhssUserInfoData;

public class UserNetworkRequest {
    public static void login(String account, String password, String code, CallBack<VhssUserInfoData> callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void sendCode(String type, String phone, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void feedBack(String content, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
