package com.pelvador.vhlive.data;

import com.pelvador.vhallrtc.client.Stream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stream of the interactive room with its mic and camera state (1 on, 0 off) as the tiles show
 * them. Two are equal when they wrap the same stream.
 */
public class StreamData {
    private Stream stream;
    /**
     * Both start on (1) until the room reports otherwise.
     */
    private int voice = 1;
    private int camera = 1;

    public StreamData(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    /**
     * The avatar that the stream's attributes name, or "".
     */
    public String getAvatar() {
        if (stream == null || stream.getAttributes() == null) {
            return "";
        }
        try {
            // The attributes are parsed as JSON text. Text that is not an object gives "", and so
            // does a missing avatar.
            return new JSONObject(stream.getAttributes()).optString("avatar");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows Stream.equals, to match hashCode below.
        return o instanceof StreamData && stream != null && stream.equals(((StreamData) o).stream);
    }

    @Override
    public int hashCode() {
        return stream == null ? 0 : stream.hashCode();
    }
}
