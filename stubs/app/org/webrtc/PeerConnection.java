/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers and answers are SDP text naming the streams and tracks that were added; one host
 * candidate on loopback is gathered once the local description is set, and the connection counts
 * as connected once both descriptions are set. A remote description that names a stream, on a
 * connection that sends none, is reported through onAddStream.
 */
public class PeerConnection {
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /**
     * Builds only the version, origin, session and timing lines and one m= and a=msid line per
     * track, without the ICE credentials, fingerprint and codec lines that WebRTC writes.
     */
    private String describe(SessionDescription.Type type) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.nanoTime())
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:").append(stream.getId())
                        .append(' ').append(track.id()).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:").append(stream.getId())
                        .append(' ').append(track.id()).append("\r\n");
            }
        }
        if (localStreams.isEmpty() && type == SessionDescription.Type.OFFER) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=recvonly\r\n")
                    .append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=recvonly\r\n");
        }
        return sdp.toString();
    }

    /**
     * The observer hears back before this returns, on the caller's thread, whereas WebRTC answers
     * later on its own signalling thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(SessionDescription.Type.OFFER)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(SessionDescription.Type.ANSWER)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (closed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        // Nothing checks the description's type against a signalling state here, and
        // onSignalingChange is never fired, though WebRTC does both.
        localDescription = description;
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        // One fixed loopback host candidate replaces the candidates WebRTC gathers from the
        // network interfaces and ICE servers.
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (closed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        if (description == null || description.description == null || !description.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("invalid session description");
            return;
        }
        remoteDescription = description;
        sdpObserver.onSetSuccess();
        if (localStreams.isEmpty()) {
            MediaStream remote = remoteStream(description.description);
            if (remote != null) {
                observer.onAddStream(remote);
            }
        }
        connectIfReady();
    }

    private static MediaStream remoteStream(String sdp) {
        MediaStream stream = null;
        for (String line : sdp.split("\r\n")) {
            if (!line.startsWith("a=msid:")) {
                continue;
            }
            String[] ids = line.substring("a=msid:".length()).split(" ");
            if (stream == null) {
                stream = new MediaStream(ids[0]);
            }
            if (ids.length > 1 && ids[1].toLowerCase().contains("video")) {
                stream.addTrack(new VideoTrack(ids[1]));
            } else if (ids.length > 1) {
                stream.addTrack(new AudioTrack(ids[1]));
            }
        }
        return stream;
    }

    private void connectIfReady() {
        // CONNECTED comes as soon as both descriptions exist, with none of the connectivity checks
        // WebRTC runs first.
        if (localDescription != null && remoteDescription != null) {
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate is ignored and true comes back even with no remote description set, where
        // WebRTC gives false.
        return true;
    }

    public boolean setBitrate(Integer min, Integer current, Integer max) {
        return true;
    }

    /**
     * One ssrc report for the track; no media flows, so no bytes were sent or received.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        String mediaType = track instanceof VideoTrack ? "video" : "audio";
        StatsReport.Value[] values = {
                new StatsReport.Value("ssrc", String.valueOf(track.id().hashCode() & 0x7fffffff)),
                new StatsReport.Value("mediaType", mediaType),
                new StatsReport.Value("bytesSent", "0"),
                new StatsReport.Value("bytesReceived", "0")};
        statsObserver.onComplete(new StatsReport[]{new StatsReport(track.id(), "ssrc", System.currentTimeMillis(), values)});
        return true;
    }

    public void dispose() {
        closed = true;
        localStreams.clear();
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
    }
}
