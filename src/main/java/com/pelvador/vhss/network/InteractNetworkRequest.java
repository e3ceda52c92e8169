package com.pelvador.vhss.network;

import com.pelvador.vhss.CallBack;

public class InteractNetworkRequest {
    public static void setDeviceStatus(String roomId, String receiveUid, String device, String status, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void setMainScreen(String roomId, String receiveUid, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void rejectInvite(String roomId, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void agreeInvite(String roomId, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void rejectApply(String roomId, String receiveUid, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void agreeApply(String roomId, String receiveUid, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void ownerNoSpeak(String roomId, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void speak(String roomId, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
