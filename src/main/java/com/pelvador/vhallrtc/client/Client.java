/*
 * Drives one WebRTC peer connection for a single stream, either publishing a local stream or
 * subscribing to a remote one, and reports progress to a ClientDelegate. A SignalingChannel calls
 * in through the VHSignalingChannelDelegate methods. Opening the channel loads the ICE servers and
 * sets the Ready state; a ready-to-publish or ready-to-subscribe event then builds the peer
 * connection and usually creates an offer. Local descriptions and candidates go out through the
 * channel, while incoming SDP and candidates are queued until an SDP has arrived and are then
 * applied in order. Peer connection and SDP callbacks are moved onto one single-thread executor,
 * and disconnect disposes the connection and detaches the delegate.
 */
package com.pelvador.vhallrtc.client;

import android.support.annotation.Nullable;

import com.pelvador.vhallrtc.common.LogManager;
import com.pelvador.vhallrtc.message.ICECandidateMessage;
import com.pelvador.vhallrtc.message.SessionDescriptionMessage;
import com.pelvador.vhallrtc.message.SignalingMessage;
import com.pelvador.vhallrtc.message.SignalingMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;

class Client extends SignalingChannel.VHSignalingChannelDelegate {
    /**
     * Callbacks to the owner. disconnect sets the stored reference to null, so every call guarded
     * by a null check stops once the client has been torn down.
     */
    public interface ClientDelegate {
        void recvReadySignaling(Client client, String streamId);
        MediaStream streamToPublishByAppClient(Client client);
        JSONArray onAppClientRequestICEServers(Client client);
        void onSendOffer(Client client, String streamId);
        void onRecvAnswer(Client client, String streamId);
        void onSendCandidate(Client client, String streamId);
        void onDidReceiveRemoteStream(Client client, MediaStream stream, String streamId);
        void onDidCreatePeerConnection(Client client, PeerConnection peerConnection, String streamId);
        void onDidChangeState(Client client, PelvadorClientState state);
        void onDidChangeConnectionState(Client client, PeerConnection.IceConnectionState state);
        void onDidError(Client client, String error);
    }

     /**
      * Ready is set when the channel opens and Connecting when publish or subscribe signaling
      * starts. Connected follows an ICE CONNECTED event, and Disconnected follows an ICE failure,
      * a non-200 SDP send or disconnect.
      */
     public enum PelvadorClientState
    {
        VHClientStateDisconnected,
        VHClientStateReady,
        VHClientStateConnecting,
        VHClientStateConnected,
    }

    /**
     * Starts as null, which is none of the enum values, until onDidOpenChannel or a start method
     * sets it, so getStats returns false before then.
     */
    private PelvadorClientState mState;
    private PeerConnectionFactory mFactory = null;
    private PeerConnection mPeerConnection = null;
    private MediaStream mLocalStream = null;

    private String mStreamId = null;
    private String mPeerSocketId = null;
    private List<PeerConnection.IceServer> mIceServers;
    private static final String VideoTrackKind = "video";
    private static final String AudioTrackKind = "audio";
    private SignalingChannel mSignalingChannel = null;
    /**
     * Set when a remote offer or answer arrives and cleared by disconnect. Together with a
     * non-null peer connection it gates draining of mMessageQueue.
     */
    private boolean mHasReceivedSdp = false;
    private boolean mIsInitiator = false;
    /**
     * Remote messages held until they can be applied. Offers and answers are inserted at the front
     * and candidates are appended, so a description is always applied before the candidates that
     * depend on it.
     */
    private ArrayList<SignalingMessage> mMessageQueue = new ArrayList<>();
    /**
     * Runs observer and SDP work one task at a time in submission order, away from the WebRTC
     * callback threads.
     */
    ExecutorService mClientThread = Executors.newSingleThreadExecutor();
    /**
     * Bitrates in kbps. They are multiplied by kKbpsMultiplier and applied with setBitrate each
     * time a local description is set.
     */
    private int mMaxBitrateKbps = 200;
    private int mCurrentBitrateKbps = 180;
    private int mMinBitrateKbps = 100;
    /**
     * Sent only with publish offers; subscribe offers and answers always carry 1.
     */
    private int mSimulcastLayers = 1;

    private static final int kKbpsMultiplier = 1000;

    private ClientDelegate mDelegate;

    /**
     * Every callback except onIceCandidate does its work inside a task on mClientThread, and
     * several of them post empty tasks. onAddTrack does nothing.
     */
    private PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
        @Override
        public void
        onSignalingChange(PeerConnection.SignalingState newState) { mClientThread.execute(new Runnable() { @Override public void run() {}});}

        @Override
        public void
        onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            mClientThread.execute(new Runnable() { @Override public void run() {
                if (mDelegate != null) mDelegate.onDidChangeConnectionState(Client.this, newState);
                switch (newState) {
                    case CONNECTED:
                        setState(PelvadorClientState.VHClientStateConnected);
                        break;
                    case FAILED:
                        setState(PelvadorClientState.VHClientStateDisconnected);
                        disconnect();
                        break;
                }
            }});
        }
        @Override
        public void onIceConnectionReceivingChange(boolean receiving) { mClientThread.execute(new Runnable() { @Override public void run() {}}); }
        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
            mClientThread.execute(new Runnable() { @Override public void run() {
                // Candidate tasks from onIceCandidate are posted to the same executor, so any
                // candidate submitted before this task is enqueued ahead of the end marker. The
                // drain call is made only here.
                if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                    // Signal the end of candidate gathering with an "end" marker candidate
                    ICECandidateMessage.VHIceCandidate endCandidate = new ICECandidateMessage.VHIceCandidate("end", -1, "end");
                    ICECandidateMessage message = new ICECandidateMessage(endCandidate, mStreamId, mPeerSocketId);
                    mSignalingChannel.enqueueSignalingMessage(message);
                    mSignalingChannel.drainMessageQueue(mStreamId, mPeerSocketId);
                    if (mDelegate!=null) mDelegate.onSendCandidate(Client.this, mStreamId);
                }
            }});
        }

        @Override
        public void
        onIceCandidate(IceCandidate iceCandidate) {
            // The candidate's fields are copied on the callback thread. The task only enqueues the
            // message on the channel and does not drain it.
            final ICECandidateMessage.VHIceCandidate candidate = new ICECandidateMessage.VHIceCandidate(iceCandidate.sdpMid, iceCandidate.sdpMLineIndex, iceCandidate.sdp);
            mClientThread.execute(new Runnable() { @Override public void run() {
                ICECandidateMessage message = new ICECandidateMessage(candidate, mStreamId, mPeerSocketId);
                mSignalingChannel.enqueueSignalingMessage(message);
            }});
        }
        @Override
        public void
        onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
            mClientThread.execute(new Runnable() { @Override public void run() {}}); }

        @Override
        public void onAddStream(final MediaStream mediaStream) {
            mClientThread.execute(new Runnable() { @Override public void run() {
                if (mDelegate != null) mDelegate.onDidReceiveRemoteStream(Client.this, mediaStream, mStreamId);
            }}); }

        @Override
        public void
        onRemoveStream(final MediaStream mediaStream) { mClientThread.execute(new Runnable() { @Override public void run() {}});
        }
        @Override
        public void
        onAddTrack(RtpReceiver rtpreceiver, MediaStream[] mediaStreamsArray) {}
        @Override
        public void
        onDataChannel(final DataChannel dataChannel) {
            mClientThread.execute(new Runnable() { @Override public void run() {}}); }
        @Override
        public void
        onRenegotiationNeeded() {
            mClientThread.execute(new Runnable() { @Override public void run() {}});}
    };

    /**
     * Only stores the factory and delegate. No peer connection exists until onReadyToPublish or
     * onReadyToSubscribe.
     */
    public Client(ClientDelegate delegate, PeerConnectionFactory factory) {
        mFactory = factory;
        mDelegate = delegate;
    }

    /**
     * These setters only change fields. Simulcast layers are read when a publish offer is created
     * and the bitrates when a local description is set, so a new value affects only later
     * descriptions.
     */
    public void setMaxBitrateKbps(int kbps) {
        mMaxBitrateKbps = kbps;
    }

    public void setMinBitrateKbps(int kbps) {
        mMinBitrateKbps = kbps;
    }

    public void setSimulcastLayers(int layers) {
        mSimulcastLayers = layers;
    }

    public void setCurrentBitrateKbps(int kbps) {
        mCurrentBitrateKbps = kbps;
    }

    /**
     * Holds the same lock as disconnect, so the peer connection cannot be disposed during the
     * call. It returns false in any state other than Connected.
     */
    public boolean getStats(StatsObserver observer, MediaStreamTrack track) {
        synchronized (this) {
            if (mState == PelvadorClientState.VHClientStateConnected)
                return mPeerConnection.getStats(observer, track);
            return false;
        }
    }

    /**
     * Teardown that can be repeated: a second call finds mPeerConnection null and only resets the
     * flags. The local stream is removed before dispose. mDelegate is cleared first, so no
     * callback is delivered from here on.
     */
    public void disconnect() {
        synchronized (this) {
            mState = PelvadorClientState.VHClientStateDisconnected;
            mHasReceivedSdp = false;
            mIsInitiator = false;
            mDelegate = null;
            if (mPeerConnection != null) {
                if (mLocalStream != null) mPeerConnection.removeStream(mLocalStream);
                mPeerConnection.dispose();
                mPeerConnection = null;
            }
            LogManager.d("client disconnect!");
        }
    }

    /**
     * DTLS-SRTP key agreement is requested as an optional constraint.
     */
    private MediaConstraints defaultPeerConnectionConstraints() {
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(
                new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return pcConstraints;
    }

    /**
     * Every offer asks to receive both audio and video, including a publish offer.
     */
    private MediaConstraints defaultOfferConstraints() {
        MediaConstraints sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        return sdpConstraints;
    }

    private MediaConstraints defaultAnswerConstraints() {
        return defaultOfferConstraints();
    }

    /**
     * Requires onDidOpenChannel to have filled mIceServers and a delegate that supplies the stream
     * to publish. A P2P target (a non-null mPeerSocketId) changes only the log line.
     */
    private void startPublishSignaling() {
        if (mPeerSocketId != null)
            LogManager.i("Start publish P2P signaling.");
        else
            LogManager.i("Start publish signaling.");
        mState = PelvadorClientState.VHClientStateConnecting;

        MediaConstraints constraints = defaultPeerConnectionConstraints();

        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(mIceServers);
        // TCP ICE candidates are allowed as well as UDP.
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        mPeerConnection = mFactory.createPeerConnection(configuration, constraints, peerConnectionObserver);
        if (mDelegate != null) mDelegate.onDidCreatePeerConnection(this, mPeerConnection, mStreamId);
        LogManager.i("Adding local media stream to PeerConnection.");
        mLocalStream = mDelegate.streamToPublishByAppClient(this);
        // The local stream is attached before createOffer so that the offer describes its tracks.
        mPeerConnection.addStream(mLocalStream);
        mPeerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                LogManager.d("Publish SessionDescription Success");
                final SessionDescriptionMessage.VHSessionDescription sessionDescriptionMessage = new SessionDescriptionMessage.VHSessionDescription
                        (sessionDescription.type, sessionDescription.description, mSimulcastLayers);
                didCreateSessionDescription(sessionDescriptionMessage, null);
            }

            @Override
            public void onSetSuccess() {
                LogManager.d("onSetSuccess");
            }

            @Override
            public void onCreateFailure(String error) {
                LogManager.d("onCreateFailure");
                // A failed offer reaches didCreateSessionDescription with a null description,
                // which disconnects and reports the error.
                didCreateSessionDescription(null, error);
            }

            @Override
            public void onSetFailure(String s) {
                LogManager.d("onSetFailure");
            }
        }, defaultOfferConstraints());
    }

    /**
     * No local stream is attached. With a peer socket id the client does not offer; it waits for
     * the remote offer, which processSignalingMessage answers. Without one it sends an offer that
     * asks to receive audio and video.
     */
    private void startSubscribeSignaling() {
        mState = PelvadorClientState.VHClientStateConnecting;
        MediaConstraints constraints = defaultPeerConnectionConstraints();

        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(mIceServers);
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        mPeerConnection = mFactory.createPeerConnection(configuration, constraints, peerConnectionObserver);
        if (mDelegate != null) mDelegate.onDidCreatePeerConnection(this, mPeerConnection, mStreamId);
        // An SDP may have been queued before this peer connection existed, so the queue is drained
        // as soon as the connection is created.
        if (mPeerSocketId != null) drainMessageQueueIfReady();
        else {
            mPeerConnection.createOffer(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                    LogManager.d("Subscribe SessionDescription Success");
                    final SessionDescriptionMessage.VHSessionDescription sessionDescriptionMessage = new SessionDescriptionMessage.VHSessionDescription
                        (sessionDescription.type, sessionDescription.description, 1);

                    didCreateSessionDescription(sessionDescriptionMessage, null);
                }

                @Override
                public void onSetSuccess() {
                    LogManager.d("onSetSuccess");
                }

                @Override
                public void onCreateFailure(String error) {
                    LogManager.d("onCreateFailure");
                    didCreateSessionDescription(null, error);
                }

                @Override
                public void onSetFailure(String s) {
                    LogManager.d("onSetFailure");
                }
            }, defaultOfferConstraints());
        }
    }

    /**
     * Shared by offers and answers from both publish and subscribe. The declared type is
     * SessionDescription, and callers pass a VHSessionDescription.
     */
    private void didCreateSessionDescription(final SessionDescription sessionDescription, final String error) {
        mClientThread.execute(new Runnable() { @Override public void run() {
            // A failed creation arrives with a null description. The delegate is kept before
            // disconnect clears it, so the error still reaches it.
            if (sessionDescription == null || error != null) {
                ClientDelegate delegate = mDelegate;
                disconnect();
                if (delegate != null) delegate.onDidError(Client.this, error);
                return;
            } else {
                LogManager.d("did create a session description.");
            }

            // After the local description is set, the delegate is told onSendOffer (for answers
            // too), the description is sent over the channel, and the bitrate limits are applied.
            mPeerConnection.setLocalDescription(new SdpObserver() {
                @Override
                public void onSetSuccess() {
                    LogManager.d("setLocalDescription success.");
                    if (mDelegate != null) mDelegate.onSendOffer(Client.this, mStreamId);
                    SessionDescriptionMessage message = new SessionDescriptionMessage(sessionDescription, mStreamId, mPeerSocketId);
                    mSignalingChannel.sendSignalingMessage(message, new FinishCallback() {
                        @Override
                        public void onFinish(int code, @Nullable String error) {
                            // Any response code other than 200 counts as failure. setState
                            // notifies the delegate before disconnect clears it.
                            if (code != 200) {
                                setState(PelvadorClientState.VHClientStateDisconnected);
                                disconnect();
                                LogManager.e("send sdp error code:" + code);
                            }
                        }
                    });
                    // Example: with the defaults 100, 180 and 200 kbps, setBitrate receives
                    // 100000, 180000 and 200000 bps. Values must stay below 2147484 kbps for the
                    // product to fit in an int.
                    int min = mMinBitrateKbps * kKbpsMultiplier;
                    int current = mCurrentBitrateKbps * kKbpsMultiplier;
                    int max = mMaxBitrateKbps * kKbpsMultiplier;
                    mPeerConnection.setBitrate(min, current, max);
                } // end onSetSuccess
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {}
                @Override
                public void onSetFailure(String error) {
                    LogManager.e("setLocalDescription failure.");
                    if (mDelegate != null) mDelegate.onDidError(Client.this, error);
                }
                @Override
                public void onCreateFailure(String s) {}
            }, sessionDescription);
        }});
    }

    /**
     * Does nothing until a peer connection exists and a remote SDP has been seen. Example:
     * candidates c1 and c2 arrive, and then an answer A gives the queue [A, c1, c2]; A is set as
     * the remote description before c1 and c2 are added, and the queue is then emptied.
     */
    private void drainMessageQueueIfReady() {
        if (mPeerConnection == null || !mHasReceivedSdp)
            return;
        for (SignalingMessage message : mMessageQueue) processSignalingMessage(message);
        mMessageQueue.clear();
    }

    private void processSignalingMessage(SignalingMessage message) {
        switch (message.type) {
            case kVHSignalingMessageTypeReady:
                if (mDelegate!=null) mDelegate.recvReadySignaling(this, mStreamId);
                break;
            case kVHSignalingMessageTypeOffer:
            // An offer and an answer are handled the same way, by setting the message's SDP as the
            // remote description, and an offer is then answered. The delegate is told onRecvAnswer
            // in both cases.
            case kVHSignalingMessageTypeAnswer:
                if (mDelegate!=null) mDelegate.onRecvAnswer(this, mStreamId);
                final SessionDescriptionMessage sessionDescriptionMessage = (SessionDescriptionMessage) message;
                mPeerConnection.setRemoteDescription(new SdpObserver() {
                    @Override
                    public void onSetSuccess() {
                        LogManager.d("onSetSuccess");
                        // Only a remote offer is answered. For a remote answer, negotiation is
                        // finished once it has been set.
                        if (sessionDescriptionMessage.type != SignalingMessageType.kVHSignalingMessageTypeOffer) return;
                        mPeerConnection.createAnswer(new SdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {
                                // An answer always carries simulcast layers 1 and goes through the
                                // same local-description and send path as an offer.
                                didCreateSessionDescription(new SessionDescriptionMessage.VHSessionDescription
                                        (sessionDescription.type, sessionDescription.description, 1), null);
                            }
                            @Override
                            public void onSetSuccess() {}
                            @Override
                            public void onCreateFailure(String error) {
                                didCreateSessionDescription(null, error);
                            }
                            @Override
                            public void onSetFailure(String s) {}
                        }, defaultAnswerConstraints());
                    }
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {}
                    @Override
                    public void onCreateFailure(String s) {}
                    @Override
                    public void onSetFailure(String error) {
                        if (mDelegate != null) mDelegate.onDidError(Client.this, error);
                    }
                }, sessionDescriptionMessage.getSessionDescription());
                break;
            case kVHSignalingMessageTypeCandidate:
                final ICECandidateMessage candidateMessage = (ICECandidateMessage)message;
                // Incoming candidates are added directly. Because of the queue order, the remote
                // description has already been submitted.
                mPeerConnection.addIceCandidate(candidateMessage.getIceCandidate());
                break;
            case kVHSignalingMessageTypeBye:
                // A Bye from the other side runs the same teardown as a local disconnect.
                disconnect();
                break;
        }
    }

    /**
     * Rebuilds the list on every call, creating one IceServer per array entry from its url,
     * username and credential fields.
     */
    private void setupICEServers(JSONArray array) {
        mIceServers = new ArrayList<PeerConnection.IceServer>();
        for (int i=0; i<array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            String username = null;
            if (obj.optString("username") != null) username = obj.optString("username");
            String credential = null;
            if (obj.optString("credential") != null) credential = obj.optString("credential");
            String url = obj.optString("url");
            PeerConnection.IceServer server = null;
            if (username == null && credential == null)
                server = new PeerConnection.IceServer(url);
            else
                server = new PeerConnection.IceServer(url, username, credential);

            mIceServers.add(server);
        }
    }

    private void setState(PelvadorClientState state) {
        // Setting the current state again does nothing, so repeated CONNECTED events notify the
        // delegate only once.
        if (mState == state) return;
        mState = state;
        if (mDelegate != null) mDelegate.onDidChangeState(Client.this, mState);
    }

    //VHSignalingChannelDelegate
    @Override
    public void
     onDidOpenChannel(SignalingChannel channel) {
        // ICE servers must be loaded before either start method runs, because both build their
        // RTCConfiguration from mIceServers.
        mSignalingChannel = channel;
        if (mDelegate != null) setupICEServers(mDelegate.onAppClientRequestICEServers(this));
        setState(PelvadorClientState.VHClientStateReady);
    }
    @Override
    public void onPublishFailed(SignalingChannel channel) {
        if (mDelegate != null) mDelegate.onDidError(Client.this, "publis failed.");
    }
    @Override
    public void onReadyToPublish(String streamId, String socketId) {
        mStreamId = streamId;
        mPeerSocketId = socketId;
        // A non-null socket id marks a P2P publish, in which this side is the initiator.
        if (mPeerSocketId != null) mIsInitiator = true;
        else mIsInitiator = false;

        startPublishSignaling();
    }
    @Override
    public void onReadyToSubscribe(String streamId, String socketId) {
        mStreamId = streamId;
        mPeerSocketId = socketId;
        startSubscribeSignaling();
    }

    @Override
    public void onDidReceiveMessage(SignalingMessage message) {
        // Started, Ready and Bye messages are handled at once. Offers and answers go to the front
        // of the queue and candidates to the back, and the queue is then drained if the client is
        // ready.
        switch (message.type) {
            case kVHSignalingMessageTypeStarted:
            case kVHSignalingMessageTypeReady:
            case kVHSignalingMessageTypeBye:
                processSignalingMessage(message);
                break;
            case kVHSignalingMessageTypeOffer:
            case kVHSignalingMessageTypeAnswer:
                LogManager.d("receive answer message.");
                mHasReceivedSdp = true;
                mMessageQueue.add(0, message);
                break;
            case kVHSignalingMessageTypeCandidate:
                mMessageQueue.add(message);
                break;
        }
        drainMessageQueueIfReady();
    }
    @Override
    public void onClosePeerConnection(SignalingChannel channel, String streamId) {
        disconnect();
    }
}
