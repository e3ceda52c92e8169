package com.pelvador.vhss.network;

import com.pelvador.vhss.CallBack;

public class DocNetworkRequest {
    public static void setDocPermission(String roomId, String receiveUid, CallBack callBack) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
