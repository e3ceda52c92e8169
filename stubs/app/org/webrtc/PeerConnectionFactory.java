/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

public class PeerConnectionFactory {
    private int voiceType;
    private double pitch = 1;

    /**
     * Configuration and constraints are ignored, whereas WebRTC applies them.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void changeVoiceType(int type) {
        voiceType = type;
    }

    public int getChangeType() {
        return voiceType;
    }

    public void pitchChange(double pitch) {
        this.pitch = pitch;
    }

    public void dispose() {
    }
}
