package com.pelvador.vhallrtc.client;

import org.json.JSONObject;

import java.util.List;

/**
 * An interactive room on the signalling server: its state, the streams in it, and what it tells
 * its delegate.
 */
public class Room {
    public enum VHRoomStatus {
        VHRoomStatusDisconnected, VHRoomStatusError, VHRoomStatusReady, VHRoomStatusConnected
    }

    public enum VHRoomErrorStatus {
        VHRoomErrorUnknown, VHRoomErrorClient, VHRoomErrorClientFailedSDP, VHRoomErrorSignaling
    }

    public interface RoomDelegate {
        void onDidConnect(Room room, JSONObject roomMetadata);

        void onDidError(Room room, VHRoomErrorStatus status, String msg);

        void onDidPublishStream(Room room, Stream stream);

        void onDidUnPublishStream(Room room, Stream stream);

        void onDidSubscribeStream(Room room, Stream stream);

        void onDidUnSubscribeStream(Room room, Stream stream);

        void onDidChangeStatus(Room room, VHRoomStatus status);

        void onDidAddStream(Room room, Stream stream);

        void onDidRemoveStream(Room room, Stream stream);

        void onDidUpdateOfStream(Stream stream, JSONObject updateMsg);

        void onReconnect(int status, int attempt);

        void onStreamMixed(JSONObject msg);
    }

    public List<Stream> getRemoteStreams() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void subscribe(Stream stream) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
