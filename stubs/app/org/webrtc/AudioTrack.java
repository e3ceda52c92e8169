/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id);
    }

    /**
     * The volume is ignored here, whereas WebRTC applies it.
     */
    public void setVolume(double volume) {
    }
}
