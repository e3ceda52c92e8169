/*
 * Joins a signalling room and connects the signalling events to one Client per media connection.
 * connect() makes a new SignalingChannel and reports Ready, then reports Connected when the
 * channel delivers the room's metadata. The remote streams come from that metadata and from later
 * add and remove events. They are kept in remoteStreams, keyed by stream id, and every access
 * locks the map. publish() and subscribe() each make a Client and hand it to the channel. Each
 * Client then asks this room for ICE servers and local media, and reports remote media and state
 * back to it. publish, unpublish and subscribe return silently until connect() has made a channel.
 */
package com.pelvador.vhallrtc.client;

import com.pelvador.vhallrtc.common.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An interactive room on the signalling server: it owns the SignalingChannel, makes a Client for
 * the stream it publishes and for each it subscribes to, keeps the room's remote streams, and
 * tells its delegate what happens.
 */
public class Room implements SignalingChannel.SignalingChannelRoomDelegate, Client.ClientDelegate {
    /**
     * Statuses go to the delegate only and are not stored. Ready is sent before the connect
     * attempt. Error follows if connect returns false or the channel fails. Connected is sent on
     * room metadata. Disconnected is sent by disconnect() or by the channel's disconnect event.
     */
    public enum VHRoomStatus {
        VHRoomStatusDisconnected, VHRoomStatusError, VHRoomStatusReady, VHRoomStatusConnected
    }

    /**
     * Only VHRoomErrorSignaling (from the channel) and VHRoomErrorClient (from a Client) are
     * raised in this class.
     */
    public enum VHRoomErrorStatus {
        VHRoomErrorUnknown, VHRoomErrorClient, VHRoomErrorClientFailedSDP, VHRoomErrorSignaling
    }

    /**
     * onDidPublishStream fires when the publisher's Client reaches the connected state, not when
     * publish() returns. onDidSubscribeStream fires when the remote media arrives. onReconnect is
     * not called anywhere in this class.
     */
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

    /**
     * Every Client this room creates is built from this one factory.
     */
    private final PeerConnectionFactory factory;
    private RoomDelegate delegate;
    private SignalingChannel channel;
    /**
     * Starts as an empty array and is replaced only when the room metadata carries an "iceServers"
     * array. A Client that asks before the room connects gets the empty array.
     */
    private JSONArray iceServers = new JSONArray();
    /**
     * LinkedHashMap keeps arrival order, so getRemoteStreams() lists streams in the order they
     * were added. Putting an id that is already present replaces the older Stream.
     */
    private final Map<String, Stream> remoteStreams = new LinkedHashMap<>();
    /**
     * The stream last passed to publish(). unpublish() does not clear it, so it stays set
     * afterwards.
     */
    private Stream localStream;
    /**
     * onDidChangeState compares clients by identity against this field to tell the publish
     * connection from subscriptions. It is cleared only after unpublish gets code 200.
     */
    private Client publisher;
    /**
     * This participant's id in the room.
     */
    private String userId;

    /**
     * The delegate may be null; every notification checks it first.
     */
    public Room(PeerConnectionFactory factory, RoomDelegate delegate) {
        this.factory = factory;
        this.delegate = delegate;
    }

    private void setStatus(VHRoomStatus newStatus) {
        if (delegate != null) {
            delegate.onDidChangeStatus(this, newStatus);
        }
    }

    /**
     * Joins the room the signalling url names.
     */
    public void connect(String signalingUrl) {
        channel = new SignalingChannel();
        channel.setChannelDelegate(this);
        channel.init(0);
        // Ready is reported before the connection attempt. The delegate therefore sees Ready, then
        // either Error straight away or, later, Connected.
        setStatus(VHRoomStatus.VHRoomStatusReady);
        if (!channel.connect(signalingUrl)) {
            setStatus(VHRoomStatus.VHRoomStatusError);
        }
    }

    /**
     * Dropping the channel turns publish, unpublish and subscribe into no-ops. Disconnected is
     * reported even if the room never connected. localStream and publisher are left as they are.
     */
    public void disconnect() {
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }
        synchronized (remoteStreams) {
            remoteStreams.clear();
        }
        setStatus(VHRoomStatus.VHRoomStatusDisconnected);
    }

    public List<Stream> getRemoteStreams() {
        synchronized (remoteStreams) {
            // The copy is taken under the lock, so the caller can iterate it while signalling
            // callbacks change the map.
            return new ArrayList<>(remoteStreams.values());
        }
    }

    public void publish(Stream stream) {
        if (channel == null || stream == null) {
            return;
        }
        // The stream's id is not known yet. onDidReceiveStreamIdReadyToPublish fills it in once
        // the server assigns it.
        localStream = stream;
        publisher = new Client(this, factory);
        // The client and the channel are set on the stream before channel.publish is called.
        stream.client = publisher;
        stream.signalingChannel = channel;
        JSONObject options = stream.streamOption;
        try {
            // This writes "attributes" into the stream's own streamOption object. If it fails, the
            // error is only logged and the publish still goes out with the options as they stand.
            options.put("attributes", stream.getAttributes());
        } catch (org.json.JSONException e) {
            LogManager.e("publish options error.");
        }
        channel.publish(options, publisher);
    }

    public void unpublish() {
        if (channel == null || localStream == null) {
            return;
        }
        // The stream is captured now, so the reply reports the stream that was unpublished even if
        // localStream changes before the answer arrives.
        final Stream stream = localStream;
        channel.unpublish(stream.streamId, new FinishCallback() {
            @Override
            public void onFinish(int code, String msg) {
                // Only a 200 reply disconnects the publisher and tells the delegate. Any other
                // code leaves both untouched.
                if (code == 200) {
                    if (publisher != null) {
                        publisher.disconnect();
                        publisher = null;
                    }
                    if (delegate != null) {
                        delegate.onDidUnPublishStream(Room.this, stream);
                    }
                }
            }
        });
    }

    public void subscribe(Stream stream) {
        if (channel == null || stream == null) {
            return;
        }
        // Each call makes a fresh Client and replaces stream.client. The delegate hears of the
        // subscription only when media arrives in onDidReceiveRemoteStream.
        Client client = new Client(this, factory);
        stream.client = client;
        JSONObject options = new JSONObject();
        try {
            options.put("streamId", stream.streamId);
            options.put("audio", true);
            options.put("video", true);
        } catch (org.json.JSONException e) {
            LogManager.e("subscribe options error.");
        }
        channel.subscribe(stream.streamId, options, client);
    }

    /*------------------ signalling ------------------*/

    @Override
    public void onSignalingChannelDidConnectToRoom(SignalingChannel channel, JSONObject roomMetadata) {
        JSONObject user = roomMetadata.optJSONObject("user");
        // userId is null when the metadata has no "user" object. It is "" when that object has no
        // "id".
        userId = user == null ? null : user.optString("id");
        JSONArray servers = roomMetadata.optJSONArray("iceServers");
        // If the metadata has no "iceServers", the previous list is kept.
        if (servers != null) {
            iceServers = servers;
        }
        JSONArray streams = roomMetadata.optJSONArray("streams");
        synchronized (remoteStreams) {
            // The null check sits in the loop condition, so a missing "streams" array adds
            // nothing. Entries already in the map are not cleared.
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject json = streams.optJSONObject(i);
                String streamId = json.optString("id");
                remoteStreams.put(streamId, new Stream(streamId, json, channel));
            }
        }
        // Connected is reported before onDidConnect, so the delegate sees the status first.
        setStatus(VHRoomStatus.VHRoomStatusConnected);
        if (delegate != null) {
            delegate.onDidConnect(this, roomMetadata);
        }
    }

    @Override
    public void onSignalingChannelDidError(SignalingChannel channel, String error) {
        // Only the status and the delegate are told. The channel and the streams are kept.
        setStatus(VHRoomStatus.VHRoomStatusError);
        if (delegate != null) {
            delegate.onDidError(this, VHRoomErrorStatus.VHRoomErrorSignaling, error);
        }
    }

    @Override
    public void onSignalingChannelDidDisconnectToRoom(SignalingChannel channel, JSONObject roomMetadata) {
        // Unlike disconnect(), this keeps the channel field and the remote streams.
        setStatus(VHRoomStatus.VHRoomStatusDisconnected);
    }

    @Override
    public void onRemoteUserQuitRoom(JSONObject data) {
        LogManager.i("remote user quit: " + data);
    }

    @Override
    public SignalingChannel.VHSignalingChannelDelegate onClientDelegateRequiredForSignalingChannel(SignalingChannel channel) {
        // Each request gets a new Client. It is not stored in publisher or on any stream.
        return new Client(this, factory);
    }

    @Override
    public void onDidStreamAdded(String streamId, SignalingEvent signalingEvent) {
        // The Stream is built with the room's current channel field. It replaces any stream
        // already under the same id.
        Stream stream = new Stream(streamId, signalingEvent.message, channel);
        synchronized (remoteStreams) {
            remoteStreams.put(streamId, stream);
        }
        if (delegate != null) {
            delegate.onDidAddStream(this, stream);
        }
    }

    @Override
    public void onDidRemovedStreamId(String streamId) {
        Stream stream;
        synchronized (remoteStreams) {
            // An id that is not in the map is removed silently, with no notification.
            stream = remoteStreams.remove(streamId);
        }
        if (stream != null && delegate != null) {
            delegate.onDidRemoveStream(this, stream);
        }
    }

    @Override
    public void onDidReceiveStreamIdReadyToPublish(SignalingChannel channel, String streamId) {
        // The server-assigned id and this participant's userId are written into the published
        // stream. The call is ignored if nothing was published.
        if (localStream != null) {
            localStream.streamId = streamId;
            localStream.userId = userId;
        }
    }

    @Override
    public void onDidUnpublishStream(String streamId) {
        if (localStream != null && delegate != null) {
            delegate.onDidUnPublishStream(this, localStream);
        }
    }

    @Override
    public void onDidSubscribedReadyToSubscribe(SignalingChannel channel, String streamId) {
    }

    @Override
    public void onDidUnsubscribeStream(String streamId) {
        Stream stream;
        synchronized (remoteStreams) {
            // Unsubscribing does not remove the stream from remoteStreams; the delegate is only
            // told.
            stream = remoteStreams.get(streamId);
        }
        if (stream != null && delegate != null) {
            delegate.onDidUnSubscribeStream(this, stream);
        }
    }

    @Override
    public void onUpdateMuteStream(String streamId, JSONObject data) {
        Stream stream;
        synchronized (remoteStreams) {
            stream = remoteStreams.get(streamId);
        }
        if (stream != null) {
            // The mute data is stored on the stream as it came. Unknown ids are ignored and the
            // delegate is not told.
            stream.remoteMuteStream = data;
            if (delegate != null) {
                delegate.onDidUpdateOfStream(stream, data);
            }
        }
    }

    @Override
    public void onStreamMixed(JSONObject data) {
        if (delegate != null) {
            delegate.onStreamMixed(data);
        }
    }

    /*------------------ clients ------------------*/

    @Override
    public void recvReadySignaling(Client client, String streamId) {
    }

    @Override
    public MediaStream streamToPublishByAppClient(Client client) {
        // Any client that asks gets the published stream's media. The answer is null before
        // publish().
        return localStream == null ? null : localStream.mediaStream;
    }

    @Override
    public JSONArray onAppClientRequestICEServers(Client client) {
        // Returns the room's own array object.
        return iceServers;
    }

    @Override
    public void onSendOffer(Client client, String streamId) {
    }

    @Override
    public void onRecvAnswer(Client client, String streamId) {
    }

    @Override
    public void onSendCandidate(Client client, String streamId) {
    }

    /**
     * A subscribed stream's media has come.
     */
    @Override
    public void onDidReceiveRemoteStream(Client client, MediaStream mediaStream, String streamId) {
        // Media for an id that is no longer in the map, such as one removed before the media
        // arrived, is dropped without notification.
        Stream stream;
        synchronized (remoteStreams) {
            stream = remoteStreams.get(streamId);
        }
        if (stream != null) {
            stream.mediaStream = mediaStream;
            if (delegate != null) {
                delegate.onDidSubscribeStream(this, stream);
            }
        }
    }

    @Override
    public void onDidCreatePeerConnection(Client client, PeerConnection peerConnection, String streamId) {
    }

    /**
     * The published stream is in the room once its connection is up.
     */
    @Override
    public void onDidChangeState(Client client, Client.PelvadorClientState state) {
        // Subscribe clients and every other state are ignored. For example, a subscribe client
        // reaching the connected state triggers nothing.
        if (client == publisher && state == Client.PelvadorClientState.VHClientStateConnected && delegate != null) {
            delegate.onDidPublishStream(this, localStream);
        }
    }

    @Override
    public void onDidChangeConnectionState(Client client, PeerConnection.IceConnectionState state) {
    }

    @Override
    public void onDidError(Client client, String error) {
        // Client errors go to the delegate with the client kind. The room status is not changed.
        if (delegate != null) {
            delegate.onDidError(this, VHRoomErrorStatus.VHRoomErrorClient, error);
        }
    }
}
