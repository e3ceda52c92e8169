package com.pelvador.ilss;

import android.content.Context;

import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import org.json.JSONObject;

import okhttp3.Callback;

/**
 * The interactive room of a webinar: its local stream, publishing it, and the mixed stream that
 * goes live.
 */
public class VHInteractive {
    public interface InitCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnMessageListener {
        void onMessage(JSONObject message);

        void onRefreshMemberState();

        void onRefreshMembers(JSONObject members);
    }

    private final Context context;
    private Room.RoomDelegate roomDelegate;
    private OnMessageListener messageListener;
    private PelvadorConnectService.OnConnectStateChangedListener connectListener;

    public VHInteractive(Context context, Room.RoomDelegate delegate) {
        this.context = context.getApplicationContext();
        this.roomDelegate = delegate;
    }

    public void setListener(Room.RoomDelegate delegate) {
        roomDelegate = delegate;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    public void setOnConnectChangedListener(PelvadorConnectService.OnConnectStateChangedListener listener) {
        connectListener = listener;
    }

    public void init(String inavId, String accessToken, String roomId, InitCallback callback) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void enterRoom(String attributes) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Stream createLocalStream(JSONObject options, String attributes) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void publish() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void unpublish() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void broadcastRoom(int cmd, Callback callback) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void broadcastRoom(int cmd, int layout, Callback callback) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void release() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
