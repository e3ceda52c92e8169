package com.pelvador.ims;

import com.pelvador.framework.connect.PelvadorConnectService;

import java.util.List;

/**
 * One IM channel: joining and leaving it, its messages, and sending to it.
 */
public class VHIM {
    public interface OnMessageListener {
        void onMessage(String msg);

        void onChannelStatus(String status);
    }

    public interface Callback {
        void onSuccess();

        void onFailure(int errorCode, String msg);
    }

    private final String channelId;
    private final String accessToken;
    private OnMessageListener messageListener;
    private PelvadorConnectService.OnConnectStateChangedListener connectListener;

    public VHIM(String channelId, String accessToken) {
        this.channelId = channelId;
        this.accessToken = accessToken;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    public void setOnConnectChangedListener(PelvadorConnectService.OnConnectStateChangedListener listener) {
        connectListener = listener;
    }

    public void join() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void leave() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void sendMsg(String body, String type, Callback callback) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void sendCustomMsg(String body, Callback callback) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void sendImageText(String text, List<String> imageUrls, Callback callback) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
