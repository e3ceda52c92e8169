/*
 * Stand-in for the RTC signalling server behind SignalingChannel's native library (which can't be
 * had): a Robolectric shadow of the natives, named in robolectric.properties. It answers connect,
 * publish, subscribe, unpublish, mute and the mix commands the way the Java side expects, and
 * keeps each room's participants and streams in memory, so that participants in one run see each
 * other's streams. Offers are answered with plain SDP text that names the published tracks.
 */
package com.pelvador.vhallrtc.client;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(SignalingChannel.class)
public class ShadowSignalingChannel {
    /**
     * A room: who is in it, and the streams published in it (with the SDP of their offers).
     */
    private static class RoomState {
        final List<ShadowSignalingChannel> participants = new ArrayList<>();
        final Map<String, JSONObject> streams = new LinkedHashMap<>();
        final Map<String, String> offers = new HashMap<>();
        final Map<String, ShadowSignalingChannel> publishers = new HashMap<>();
    }

    /**
     * Rooms live only in this static map, shared by every channel in the JVM for its lifetime, so
     * channels in one run meet each other by room name.
     */
    private static final Map<String, RoomState> ROOMS = new HashMap<>();
    private static long nextId = 1;

    @RealObject
    private SignalingChannel real;
    private String roomId;
    private JSONObject user;

    private static synchronized long next() {
        return nextId++;
    }

    @Implementation
    protected long CreateSignalingChannel() {
        return next();
    }

    @Implementation
    protected void Init(int loggingLevel) {
    }

    @Implementation
    protected void DestorySignalingChannel(long ptr) {
    }

    @Implementation
    protected static String EnableSimulcast(String sdp, int numSimulcastStreams) {
        return sdp;
    }

    @Implementation
    protected static void EnabledebugLog(boolean debug) {
    }

    private static String reply(int code, String message, JSONObject msg) {
        JSONArray array = new JSONArray().put(code).put(message);
        if (msg != null) {
            array.put(msg);
        }
        return array.toString();
    }

    private static void answer(Object callback, String reply) {
        if (callback != null) {
            ((SignalingChannel.EventCallback) callback).onResponse(reply);
        }
    }

    /**
     * Delivers a server event to this participant; one that can no longer take it is left out of
     * the room.
     */
    private void emit(String event, JSONObject data) {
        try {
            ReflectionHelpers.callInstanceMethod(real, "emit",
                    ReflectionHelpers.ClassParameter.from(String.class, event),
                    ReflectionHelpers.ClassParameter.from(String.class, data.toString()));
        } catch (RuntimeException e) {
            RoomState state = state();
            if (state != null) {
                synchronized (ROOMS) {
                    state.participants.remove(this);
                }
            }
        }
    }

    /**
     * The url names the room, the access token and the participant's attributes (JSON with their
     * join_uid).
     */
    @Implementation
    protected int Connect(String url, Object callback) {
        Uri uri = Uri.parse(url);
        String room = uri.getQueryParameter("room");
        String attributes = uri.getQueryParameter("attributes");
        if (room == null || uri.getQueryParameter("token") == null) {
            answer(callback, reply(401, "no room or token", null));
            return 0;
        }
        JSONObject metadata;
        try {
            String uid = new JSONObject(attributes == null ? "{}" : attributes).optString("join_uid");
            user = new JSONObject().put("id", uid).put("attributes", attributes == null ? "{}" : attributes);
            JSONArray streams = new JSONArray();
            synchronized (ROOMS) {
                RoomState state = ROOMS.get(room);
                if (state == null) {
                    state = new RoomState();
                    ROOMS.put(room, state);
                }
                state.participants.add(this);
                for (JSONObject stream : state.streams.values()) {
                    streams.put(stream);
                }
            }
            roomId = room;
            metadata = new JSONObject().put("id", room).put("user", user).put("streams", streams)
                    .put("iceServers", new JSONArray());
        } catch (JSONException e) {
            answer(callback, reply(400, "bad attributes", null));
            return 0;
        }
        answer(callback, reply(200, "", metadata));
        return 0;
    }

    private RoomState state() {
        synchronized (ROOMS) {
            return roomId == null ? null : ROOMS.get(roomId);
        }
    }

    private List<ShadowSignalingChannel> others(RoomState state) {
        List<ShadowSignalingChannel> others = new ArrayList<>(state.participants);
        others.remove(this);
        return others;
    }

    @Implementation
    protected void SendSdpMessage(String eventName, String data, Object callback) {
        SendMessage(eventName, data, callback);
    }

    @Implementation
    protected void SendMessage(String eventName, String data, Object callback) {
        RoomState state = state();
        if (state == null) {
            answer(callback, reply(403, "not in a room", null));
            return;
        }
        try {
            JSONObject message = new JSONObject(data);
            switch (eventName) {
                case SignalingChannel.Publish:
                    publish(state, message, callback);
                    break;
                case SignalingChannel.Subscribe:
                    boolean known;
                    synchronized (ROOMS) {
                        known = state.streams.containsKey(message.optString("streamId"));
                    }
                    answer(callback, known ? reply(200, "", new JSONObject()) : reply(404, "no such stream", null));
                    break;
                case SignalingChannel.UnPublish:
                    unpublish(state, message.optString("streamId"));
                    answer(callback, reply(200, "", new JSONObject().put("result", true)));
                    break;
                case SignalingChannel.SignalingMessagePeer:
                    peerMessage(state, message, callback);
                    break;
                default:
                    answer(callback, reply(200, "", new JSONObject()));
                    break;
            }
        } catch (JSONException e) {
            answer(callback, reply(400, "bad message", null));
        }
    }

    private void publish(RoomState state, JSONObject options, Object callback) throws JSONException {
        String streamId = String.valueOf(next());
        JSONObject stream = new JSONObject().put("id", streamId).put("user", user)
                .put("attributes", options.optString("attributes"))
                .put("streamType", options.optInt("streamType", 2))
                .put("audio", options.optBoolean("audio", true))
                .put("video", options.optBoolean("video", true))
                .put("muteStream", options.optJSONObject("muteStream"));
        synchronized (ROOMS) {
            state.publishers.put(streamId, this);
        }
        // Kept before the answer: the publisher's offer can come back on its own thread at once.
        pending.put(streamId, stream);
        answer(callback, reply(200, "", new JSONObject().put("streamId", streamId)));
    }

    private final Map<String, JSONObject> pending = new HashMap<>();

    /**
     * An offer for a stream this participant publishes is answered, and the stream then goes to
     * the others and into the room's mix; an offer for a stream it subscribes to is answered with
     * the publisher's tracks. A mute update goes to the others.
     */
    private void peerMessage(RoomState state, JSONObject message, Object callback) throws JSONException {
        String streamId = message.optString("streamId");
        JSONObject msg = message.optJSONObject("msg");
        answer(callback, reply(200, "", new JSONObject()));
        if (msg == null) {
            return;
        }
        String type = msg.optString("type");
        if ("updatestream".equals(type)) {
            for (ShadowSignalingChannel other : others(state)) {
                other.emit(SignalingChannel.BroadcastMuteStream,
                        new JSONObject().put("id", streamId).put("config", msg.optJSONObject("config")));
            }
            return;
        }
        if (!"offer".equals(type)) {
            return;
        }
        JSONObject published = pending.remove(streamId);
        String sdp;
        if (published != null) {
            synchronized (ROOMS) {
                state.streams.put(streamId, published);
                state.offers.put(streamId, msg.optString("sdp"));
            }
            sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
        } else {
            String offer;
            synchronized (ROOMS) {
                offer = state.offers.get(streamId);
            }
            if (offer == null) {
                return;
            }
            StringBuilder tracks = new StringBuilder("v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            for (String line : offer.split("\r\n")) {
                if (line.startsWith("m=") || line.startsWith("a=msid:")) {
                    tracks.append(line).append("\r\n");
                }
            }
            sdp = tracks.toString();
        }
        emit(SignalingChannel.SignalingMessagePelvador, new JSONObject().put("streamId", streamId)
                .put("msg", new JSONObject().put("type", "answer").put("sdp", sdp)));
        if (published != null) {
            for (ShadowSignalingChannel other : others(state)) {
                other.emit(SignalingChannel.OnAddStream, published);
            }
            emit(SignalingChannel.OnStreamMixed, new JSONObject().put("user", user));
        }
    }

    private void unpublish(RoomState state, String streamId) throws JSONException {
        boolean removed;
        synchronized (ROOMS) {
            removed = state.streams.remove(streamId) != null;
            state.offers.remove(streamId);
            state.publishers.remove(streamId);
        }
        if (removed) {
            for (ShadowSignalingChannel other : others(state)) {
                other.emit(SignalingChannel.OnRemoveStream, new JSONObject().put("id", streamId));
            }
        }
    }

    @Implementation
    protected void Disconnect() {
        RoomState state = state();
        if (state == null) {
            return;
        }
        List<String> mine = new ArrayList<>();
        synchronized (ROOMS) {
            for (Map.Entry<String, ShadowSignalingChannel> entry : state.publishers.entrySet()) {
                if (entry.getValue() == this) {
                    mine.add(entry.getKey());
                }
            }
            state.participants.remove(this);
        }
        try {
            for (String streamId : mine) {
                unpublish(state, streamId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        roomId = null;
    }
}
