package com.pelvador.framework.connect;

import com.pelvador.message.ConnectServer;

/**
 * A module that listens on one IM channel through PelvadorConnectService.
 */
public interface IVHService {
    /**
     * Must not change while joined; VHIM keeps it in a final field.
     */
    String getChannelId();

    void onMessage(String msg);

    void onConnectStateChanged(ConnectServer.State state, int serverType);
}
